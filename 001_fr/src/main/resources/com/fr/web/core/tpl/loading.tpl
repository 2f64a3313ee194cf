<div id="fr-loading" data-rtype="${rtype}" data-report-index="${reportIndex}">Loading...</div>
<script type="text/javascript">
${rtype_js}
FR.pageConfig = {sheets: ${sheets}, param: ${param}, browserbg: [${browserbg}][0]};
</script>
