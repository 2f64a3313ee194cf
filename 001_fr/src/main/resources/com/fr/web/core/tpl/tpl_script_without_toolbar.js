var FR_SESSION_ID = "${sessionID}";
_g().initPage([]);
