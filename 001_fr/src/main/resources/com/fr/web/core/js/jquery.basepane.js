/*
 * jquery.basepane.js: the report page's content pane, _g(), and the FR functions that the HTML and the
 * scripts written by the server call (hyperlinks, messages, imports, ajax).
 */
(function ($) {
    if (window.FR == null) {
        window.FR = {};
    }

    /**
     * JavaScriptImpl calls (function(a, b, e){...}).createDelegate(this, [va, vb], 0).apply(this, arguments):
     * the values are put in front of the call's own arguments (appendArgs a position), after them (true),
     * or in their place (otherwise).
     */
    if (!Function.prototype.createDelegate) {
        Function.prototype.createDelegate = function (obj, args, appendArgs) {
            var method = this;
            return function () {
                var callArgs = args || arguments;
                if (appendArgs === true) {
                    callArgs = Array.prototype.slice.call(arguments, 0).concat(args);
                } else if (typeof appendArgs === "number") {
                    callArgs = Array.prototype.slice.call(arguments, 0);
                    Array.prototype.splice.apply(callArgs, [appendArgs, 0].concat(args));
                }
                return method.apply(obj || window, callArgs);
            };
        };
    }

    $.extend(FR, {
        /**
         * Runs fn with scope as this; an error is shown as a message instead of breaking the page.
         */
        tc: function (fn, scope) {
            try {
                return fn.call(scope);
            } catch (e) {
                FR.Msg.toast(e.message);
            }
        },

        i18nText: function (key) {
            var text = FR.i18n && FR.i18n[key];
            return text == null ? key : text;
        },

        jsonDecode: function (text) {
            if (typeof text !== "string") {
                return text;
            }
            try {
                return $.parseJSON(text);
            } catch (e) {
                return {};
            }
        },

        /**
         * $.ajax with the server's answer not cached: url, type, data, success, complete(res, status).
         */
        ajax: function (options) {
            return $.ajax($.extend({type: "GET", cache: false}, options));
        },

        /**
         * Loads a script (synchronously, so that the script after the import can use it) or a style sheet
         * once.
         */
        $import: function (src, type) {
            FR._imported = FR._imported || {};
            if (FR._imported[src]) {
                return;
            }
            FR._imported[src] = true;
            if (type === "css") {
                $("<link rel='stylesheet' type='text/css'/>").attr("href", src).appendTo("head");
            } else {
                $.ajax({url: src, dataType: "script", async: false, cache: true});
            }
        },

        /**
         * Like $import, for a file of the program, which the resource service reads from its path.
         */
        $defaultImport: function (path, type) {
            FR.$import(FR.servletURL + "?op=resource&resource=" + encodeURIComponent(path), type);
        },

        /**
         * (FR.formulaEvaluator(formula, value, recalculate))() gives the value the server computed for the
         * page, or with recalculate the formula evaluated again in the report's session.
         */
        formulaEvaluator: function (formula, value, recalculate) {
            return function () {
                if (!recalculate) {
                    return value;
                }
                var result = value;
                FR.ajax({
                    url: FR.servletURL, async: false,
                    data: {op: "fr_base", cmd: "evaluate_formula", sessionID: _g().currentSessionID, expression: formula},
                    success: function (text) {
                        result = FR.jsonDecode(text).result;
                    }
                });
                return result;
            };
        },

        Msg: {
            alert: function (title, message, callback) {
                window.alert(title ? title + "\n" + message : message);
                if (callback) {
                    callback();
                }
            },

            /**
             * A message that shows for two seconds at the top of the page.
             */
            toast: function (message) {
                var toast = $("<div class='fr-toast'/>").text(message).css({position: "fixed", top: 10, left: "50%",
                    padding: "6px 12px", background: "#333", color: "#fff", zIndex: 10001}).appendTo("body");
                setTimeout(function () {
                    toast.remove();
                }, 2000);
            }
        },

        /**
         * A dialog over the page: config.title, and config.url (shown in an iframe), config.iframe (html) or
         * config.widget (a chart's items, images with their hot areas), in config.width x config.height.
         */
        showIframeDialog: function (config) {
            config = FR.jsonDecode(config);
            var dialog = $("<div class='fr-dialog'/>").css({position: "fixed", left: 40, top: 40, width: config.width || 600,
                height: config.height || 400, background: "#fff", border: "1px solid #999", zIndex: 10000});
            var title = $("<div class='fr-dialog-title'/>").text(config.title || "")
                .css({height: 24, lineHeight: "24px", padding: "0 6px", background: "#e8eef7"}).appendTo(dialog);
            $("<span class='fr-dialog-close'>\u00d7</span>").css({"float": "right", cursor: "pointer"}).click(function () {
                dialog.remove();
            }).appendTo(title);
            var body = $("<div class='fr-dialog-body'/>").css({position: "absolute", top: 24, bottom: 0, left: 0, right: 0, overflow: "auto"})
                .appendTo(dialog);
            if (config.url) {
                $("<iframe frameborder='0'/>").attr("src", config.url).css({width: "100%", height: "100%"}).appendTo(body);
            } else if (config.iframe) {
                body.html(config.iframe);
            }
            var items = config.widget && config.widget.items || [];
            for (var i = 0; i < items.length; i++) {
                var img = $("<img/>").attr("src", items[i].url).appendTo(body);
                if (items[i].usemap) {
                    img.attr("usemap", items[i].usemap);
                    body.append(items[i].mapHtml);
                }
            }
            dialog.appendTo("body");
            return dialog;
        },

        /**
         * The onclick of a cell, float element or chart area with hyperlinks: links is [{name, data: function(e)}];
         * one link runs at once, several are offered as a menu at the click.
         */
        doHyperlink: function (e, links, stop) {
            e = e || window.event;
            var target = e && (e.currentTarget || e.target || e.srcElement);
            if (stop && e) {
                if (e.stopPropagation) {
                    e.stopPropagation();
                }
                e.cancelBubble = true;
            }
            if (!links || !links.length) {
                return;
            }
            if (links.length === 1) {
                return links[0].data.call(target, e);
            }
            $(".fr-hyperlink-menu").remove();
            var menu = $("<div class='fr-hyperlink-menu'/>").css({position: "absolute", left: e.pageX, top: e.pageY,
                background: "#fff", border: "1px solid #999", zIndex: 10000}).appendTo("body");
            $.each(links, function (i, link) {
                $("<div class='fr-hyperlink-menu-item'/>").text(link.name).css({padding: "2px 8px", cursor: "pointer"}).click(function () {
                    menu.remove();
                    link.data.call(target, e);
                }).appendTo(menu);
            });
            setTimeout(function () {
                $(document).one("click", function () {
                    menu.remove();
                });
            }, 0);
        },

        /**
         * A web hyperlink: url comes URI-encoded, the parameters are added to its query.
         */
        doHyperlinkByGet: function (url, params, target, features) {
            FR._openHyperlink(FR._addParameters(decodeURIComponent(url), params), target, features);
        },

        /**
         * A hyperlink to a template: url is the servlet's with reportlet=..., the parameters are added to its query.
         */
        doHyperlinkByGet4Reportlet: function (url, params, target, features) {
            FR._openHyperlink(FR._addParameters(url, params), target, features);
        },

        /**
         * A hyperlink to a template whose parameters are posted in a form.
         */
        doHyperlinkByPost: function (url, params, target, features) {
            if (target === "_dialog") {
                FR.doHyperlinkByGet4Reportlet(url, params, target, features);
                return;
            }
            var win = target || "_blank";
            if (win !== "_self" && win !== "_parent" && win !== "_top") {
                win = win === "_blank" ? "fr_post_" + new Date().getTime() : win;
                window.open("about:blank", win, features || "");
            }
            var form = $("<form method='post' style='display:none'/>").attr({action: url, target: win});
            $.each(params || {}, function (name, value) {
                $("<input type='hidden'/>").attr("name", name)
                    .val(typeof value === "object" ? JSON.stringify(value) : value).appendTo(form);
            });
            form.appendTo("body").submit().remove();
        },

        _addParameters: function (url, params) {
            var query = [];
            $.each(params || {}, function (name, value) {
                query.push(encodeURIComponent(name) + "="
                    + encodeURIComponent(typeof value === "object" ? JSON.stringify(value) : value));
            });
            if (query.length === 0) {
                return url;
            }
            return url + (url.indexOf("?") === -1 ? "?" : "&") + query.join("&");
        },

        /**
         * target: _self (this window), _dialog (a dialog over the page, features give its size) or a window name
         * (_blank a new one).
         */
        _openHyperlink: function (url, target, features) {
            if (target === "_self") {
                window.location.href = url;
            } else if (target === "_dialog") {
                var size = /width=(\d+)/.exec(features || ""), height = /height=(\d+)/.exec(features || "");
                FR.showIframeDialog({url: url, width: size && +size[1], height: height && +height[1]});
            } else {
                window.open(url, target || "_blank", features || "");
            }
        },

        /**
         * Draws the widgets of a form's config (form.html, a report's parameter panel) into container: a button, a
         * label, or an input with the widget's value, named by the widget, placed at its bounds when it has them; its
         * event scripts run with the element as this, which a script can disable and enable.
         */
        drawWidgets: function (container, items) {
            for (var i = 0; i < items.length; i++) {
                var item = items[i], el;
                if (item.type === "button") {
                    el = document.createElement("button");
                    el.appendChild(document.createTextNode(item.text || ""));
                } else if (item.type === "label") {
                    el = document.createElement("span");
                    el.appendChild(document.createTextNode(item.value == null ? "" : item.value));
                } else {
                    el = document.createElement("input");
                    el.type = item.passwordText ? "password" : "text";
                    el.value = item.value == null ? "" : item.value;
                }
                if (item.widgetName) {
                    el.name = item.widgetName;
                    el.id = "fr-widget-" + item.widgetName;
                }
                el.disabled = !!item.disabled;
                el.disable = function () {
                    this.disabled = true;
                };
                el.enable = function () {
                    this.disabled = false;
                };
                if (item.invisible) {
                    el.style.display = "none";
                }
                if (item.width != null) {
                    el.style.position = "absolute";
                    el.style.left = item.x + "px";
                    el.style.top = item.y + "px";
                    el.style.width = item.width + "px";
                    el.style.height = item.height + "px";
                }
                var listeners = item.listeners || [];
                for (var j = 0; j < listeners.length; j++) {
                    el.addEventListener(listeners[j].eventName, listeners[j].action);
                }
                container.appendChild(el);
            }
        },

        /**
         * Sets a background of the server (BaseHTMLWriterUtils.jsonBackground: a color, or the url of its image) on el.
         */
        setBackground: function (el, bg) {
            if (bg && bg.color) {
                $(el).css("background-color", bg.color);
            } else if (bg && bg.url) {
                $(el).css("background-image", "url(" + bg.url + ")");
            }
        },

        /**
         * The expand button of a tree node cell (analysis): shows or hides the rows of the cells whose parNode is
         * this cell's location, and hides their own children with them.
         */
        TreeNode: {
            initNode: function (el) {
                var node = $(el), cell = node.closest("td");
                var expand = node.hasClass("x-treenode-unexpand");
                node.toggleClass("x-treenode-unexpand", !expand).toggleClass("x-treenode-expand", expand);
                var table = cell.closest("table");
                var toggle = function (location, show) {
                    table.find("td[tree]").each(function () {
                        var config = FR.jsonDecode($(this).attr("tree"));
                        if (config.parNode === location) {
                            $(this).closest("tr").toggle(show);
                            if (!show) {
                                $(this).find(".x-treenode-expand").removeClass("x-treenode-expand").addClass("x-treenode-unexpand");
                                toggle(config.location, false);
                            }
                        }
                    });
                };
                toggle(FR.jsonDecode(cell.attr("tree")).location, expand);
            }
        }
    });

    /**
     * The content pane of a report page: the element with data-session-id (page.html's content-container), its
     * session, the sheet it shows (the reportIndex of the loading element when the page shows a single sheet) and the
     * page it shows; the page content's own script sets currentPageIndex and reportTotalPage.
     */
    function BasePane(element) {
        this.element = element;
        this.currentSessionID = element.attr("data-session-id");
        this.currentReportIndex = parseInt($("[data-rtype]").attr("data-report-index"), 10) || 0;
        this.currentPageIndex = 1;
        this.reportTotalPage = 0;
        this.lgps = [];
    }

    $.extend(BasePane.prototype, {
        /**
         * Draws the page around the pane, from what loading.tpl hands (FR.pageConfig: the sheets, the parameter panel,
         * the browser background) and the toolbars of toolbar_conf, then loads the content; a panel with delay leaves
         * the content to its query (parameterCommit).
         */
        initPage: function (toolbars) {
            var config = FR.pageConfig || {};
            FR.setBackground("body", config.browserbg);
            this._drawParameterPanel(config.param || {});
            for (var i = 0; i < toolbars.length; i++) {
                this._drawToolbar(toolbars[i]);
            }
            this._drawSheets(config.sheets || []);
            if (config.param && config.param.delay) {
                $("#fr-loading").hide();
            } else {
                this.loadContentPane();
            }
        },

        /**
         * A toolbar: each button shows its text and runs its click script with the pane as this; the page navigator
         * shows the page and the page count, and goes to a page typed in it.
         */
        _drawToolbar: function (toolbar) {
            var self = this, bar = $("<div class='fr-toolbar'/>"), items = toolbar.items || [];
            FR.setBackground(bar, toolbar.toolbarbg);
            for (var i = 0; i < items.length; i++) {
                var item = items[i], el;
                if (item.invisible) {
                    continue;
                }
                if (item.type === "pagenavi") {
                    el = $("<span class='fr-pagenavi'><input size='3'/> / <span class='fr-pagenavi-total'></span></span>");
                    el.find("input").change(function () {
                        self.loadContentPane(parseInt(this.value, 10) || 1);
                    });
                } else {
                    el = $("<button type='button' class='fr-toolbar-button'/>").text(item.text || "").prop("disabled", !!item.disabled);
                }
                $.each(item.listeners || [], function (j, listener) {
                    if (listener.eventName === "click") {
                        el.click(function (e) {
                            listener.action.call(self, e);
                        });
                    } else if (listener.eventName === "afterinit") {
                        listener.action.call(self);
                    }
                });
                bar.append(el);
            }
            if (toolbar.position === "bottom") {
                bar.appendTo("body");
            } else {
                bar.prependTo("body");
            }
        },

        /**
         * The tabs of the sheets, when there are several and the panel type shows one sheet at a time: a tab shows its
         * sheet.
         */
        _drawSheets: function (sheets) {
            if (sheets.length < 2 || this.sheetTabs === false) {
                return;
            }
            var self = this, tabs = $("<div class='fr-sheet-tabs'/>");
            $.each(sheets, function (i, sheet) {
                $("<span class='fr-sheet-tab'/>").text(sheet.title).css({padding: "2px 8px", cursor: "pointer",
                    fontWeight: i === self.currentReportIndex ? "bold" : "normal"}).click(function () {
                    $(this).css("font-weight", "bold").siblings().css("font-weight", "normal");
                    self.currentReportIndex = i;
                    self.loadContentPane();
                }).appendTo(tabs);
            });
            this.element.after(tabs);
        },

        /**
         * The parameter panel: its widgets drawn as form.html draws them, on the panel's background; its query button
         * calls parameterCommit.
         */
        _drawParameterPanel: function (param) {
            var items = param.items || [];
            if (items.length === 0) {
                return;
            }
            var panel = $("<div id='fr-parameter-panel' style='position:relative;'/>"), height = 0;
            FR.setBackground(panel, param.parambg);
            FR.drawWidgets(panel[0], items);
            for (var i = 0; i < items.length; i++) {
                height = Math.max(height, (items[i].y || 0) + (items[i].height || 0));
            }
            this.element.before(panel.css("height", height));
        },

        /**
         * The query button of the parameter panel: the values of its widgets become the session's parameters, and the
         * content is loaded again from its first page.
         */
        parameterCommit: function () {
            var self = this;
            FR.ajax({
                url: FR.servletURL + "?op=fr_dialog&cmd=parameters_d&sessionID=" + this.currentSessionID, type: "POST",
                data: $("#fr-parameter-panel").find("[name]").serialize(),
                complete: function () {
                    self.currentPageIndex = 1;
                    self.loadContentPane();
                }
            });
        },

        /**
         * Asks the session's content with data (each panel type's loadContentPane says what content: page.js
         * page_content, view.js read_v_content ...) and puts it into the pane, running its scripts; shows its page in
         * the page navigator and lets the panel type join the new content (afterLoad).
         */
        _loadContent: function (data) {
            var self = this;
            FR.ajax({
                url: FR.servletURL,
                data: $.extend({sessionID: this.currentSessionID}, data),
                success: function (html) {
                    // the content's script sets lgps[reportIndex] of the sheets it shows
                    html.replace(/lgps\[(\d+)\]/g, function (m, i) {
                        self.lgps[i] = self.lgps[i] || {};
                    });
                    self.element.html(html);
                    $("#fr-loading").hide();
                    $(".fr-pagenavi input").val(self.currentPageIndex);
                    $(".fr-pagenavi-total").text(self.reportTotalPage > 0 ? self.reportTotalPage : "?");
                    if (self.afterLoad) {
                        self.afterLoad();
                    }
                }
            });
        },

        gotoFirstPage: function () {
            this.loadContentPane(1);
        },

        gotoPreviousPage: function () {
            if (this.currentPageIndex > 1) {
                this.loadContentPane(this.currentPageIndex - 1);
            }
        },

        gotoNextPage: function () {
            if (this.reportTotalPage <= 0 || this.currentPageIndex < this.reportTotalPage) {
                this.loadContentPane(this.currentPageIndex + 1);
            }
        },

        gotoLastPage: function () {
            this.loadContentPane(this.reportTotalPage > 0 ? this.reportTotalPage : this.currentPageIndex);
        },

        /**
         * Downloads the file of url (an attachment) without leaving the page.
         */
        downloadFile: function (url) {
            $("<iframe style='display:none'/>").attr("src", url).appendTo("body");
        },

        /**
         * The append row button (writing): count rows after the cell at location ("A3") of sheet reportIndex.
         */
        appendReportRow: function (location, reportIndex, count) {
            this._writeRow("append_w_data", location, reportIndex, {count: count || 1, tableId: 0});
        },

        /**
         * The delete row button (writing): the row of the cell at location of sheet reportIndex.
         */
        deleteReportRow: function (location, reportIndex) {
            this._writeRow("delete_w_data", location, reportIndex, {});
        },

        _writeRow: function (cmd, location, reportIndex, data) {
            var self = this, cr = /^([A-Za-z]+)(\d+)$/.exec(location || "");
            var column = 0;
            for (var i = 0; cr && i < cr[1].length; i++) {
                column = column * 26 + cr[1].toUpperCase().charCodeAt(i) - 64;
            }
            FR.ajax({
                url: FR.servletURL, type: "POST",
                data: $.extend({op: "fr_write", cmd: cmd, sessionID: this.currentSessionID, reportIndex: reportIndex || 0,
                    ccolumn: column - 1, crow: cr ? cr[2] - 1 : 0}, data),
                complete: function (res) {
                    var jo = FR.jsonDecode(res.responseText);
                    if (jo.exception) {
                        FR.Msg.alert("", jo.exception);
                    } else {
                        self.loadContentPane();
                    }
                }
            });
        }
    });

    FR.BasePane = BasePane;
    /**
     * The methods of each panel type, put here by the type's main script (rtype_js: page.js, write.js ...).
     */
    FR.Panes = FR.Panes || {};

    /**
     * The page's content pane, made at the first call, with the methods of the page's panel type (the
     * data-rtype of the loading element).
     */
    window._g = function () {
        if (FR._contentPane == null) {
            FR._contentPane = $.extend(new BasePane($("[data-session-id]").first()), FR.Panes[$("[data-rtype]").attr("data-rtype")]);
        }
        return FR._contentPane;
    };
})(jQuery);

/*
 * Cell editing, shared by the write page (write.js) and the edit page (edit.html): a cell of the shown sheet takes a
 * typed value, which the server's cal_write_cell or cal_edit_cell recalculates, and the cells of its answer are shown.
 */
(function ($) {
    $.extend(FR.BasePane.prototype, {
        /**
         * The cells of the content that match selector take a typed value; a changed one is sent with op's cmd.
         */
        joinCellEditors: function (selector, op, cmd) {
            var self = this;
            this.element.find(selector).attr("contenteditable", "true").on("focus", function () {
                $(this).data("typed", $(this).text());
            }).on("keydown", function (e) {
                if (e.keyCode === 13) {
                    e.preventDefault();
                    this.blur();
                }
            }).on("blur", function () {
                var td = $(this), text = $.trim(td.text());
                if (text !== $.trim(td.data("typed"))) {
                    self.calculateCell(op, cmd, +td.attr("row"), +td.attr("col"), text);
                }
            });
        },

        /**
         * Sends the typed text of the cell at row, col of the shown sheet (an integer, a decimal number or a text) and
         * shows the recalculated cells of the answer ({success, array: [{idx, col, row, cv, pv}]} or {error}).
         */
        calculateCell: function (op, cmd, row, col, text) {
            var self = this, index = this.currentReportIndex;
            var type = /^-?\d{1,9}$/.test(text) ? " t=\"I\"" : /^-?\d*\.\d+$/.test(text) ? " t=\"D\"" : "";
            var xml = "<WorkBook><Report name=\"" + index + "\"><CellElementList><C c=\"" + col + "\" r=\"" + row + "\"><O"
                + type + ">" + text.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;")
                + "</O></C></CellElementList></Report></WorkBook>";
            FR.ajax({
                url: FR.servletURL, type: "POST",
                // the server decodes these values once more, as URI components
                data: {op: op, cmd: cmd, sessionID: this.currentSessionID, editReportIndex: index, editrow: row, editcol: col,
                    loadidxs: encodeURIComponent("[" + index + "]"), reportXML: encodeURIComponent(xml)},
                complete: function (res) {
                    var jo = FR.jsonDecode(res.responseText);
                    if (jo.error != null) {
                        FR.Msg.alert("", jo.error);
                    }
                    $.each(jo.array || [], function (i, cell) {
                        var td = self.element.find("td[row=" + cell.row + "][col=" + cell.col + "]");
                        var shown = td.find("td[hv]");
                        td.attr("cv", JSON.stringify(cell.cv));
                        (shown.length ? shown : td).text(cell.pv != null ? cell.pv : cell.cv);
                    });
                }
            });
        }
    });
})(jQuery);
