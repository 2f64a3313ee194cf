<div id="fr-loading" data-rtype="${rtype}">Loading...</div>
