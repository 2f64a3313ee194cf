/*
 * chart.utils.js: FR.Chart.WebUtils, what the charts' hyperlinks call.
 */
(function ($) {
    FR.Chart = FR.Chart || {};
    FR.Chart.WebUtils = FR.Chart.WebUtils || {};

    /**
     * A chart's relate hyperlink (ChartHyperRelateLink): the chart of cell or float element name ("Cells" or
     * "Float") is made again with the parameters of paraPath ("&name=value..."), then the page shows it.
     */
    FR.Chart.WebUtils.chart_Change_Parameter = function (type, name, paraPath) {
        var pane = _g(), chart = $("[id^='" + name + "-'] img, #" + name + " img").first();
        FR.ajax({
            url: FR.servletURL + "?op=chartlink&cmd=refresh_relate_data&sessionID=" + pane.currentSessionID
                + "&chartID=" + encodeURIComponent(type + "__" + name + "__0__0") + "&sheetIndex=0"
                + "&chartWidth=" + (chart.width() || 0) + "&chartHeight=" + (chart.height() || 0) + (paraPath || ""),
            complete: function (res) {
                var jo = FR.jsonDecode(res.responseText);
                if (jo.relateChartList) {
                    pane.loadContentPane();
                } else {
                    FR.Msg.toast(res.responseText);
                }
            }
        });
    };
})(jQuery);
