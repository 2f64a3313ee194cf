/*
 * Acts as the "fbi" entry service. process checks the edition and then the user's privilege vote,
 * and sends each request to one of three places: a command object in the shared commands table,
 * the sign-in page, or the main page rendered by init. Unauthenticated users reach only the login,
 * config-setting and resource commands; every other unauthenticated request gets the "signin"
 * command's page. getFSParaMap supplies the main page's values, built from the current user's node
 * tree and from the style and FS configuration.
 */
package com.fr.bi.web.actions;

import com.fr.bi.web.action.AccessableFieldValuesAction;
import com.fr.bi.web.action.AccessablePackagesAction;
import com.fr.bi.web.action.FullPathAction;
import com.fr.bi.web.action.GroupNameSortAction;
import com.fr.bi.web.action.InitDeziPaneAction;
import com.fr.bi.web.action.MyReportListAction;
import com.fr.bi.web.action.SearchFieldsDetailTreeAction;
import com.fr.bi.web.action.SearchUsersByKeywordAction;
import com.fr.bi.web.command.AddEtlTableAction;
import com.fr.bi.web.command.AddMiningTableAction;
import com.fr.bi.web.command.AddServerLinkAction;
import com.fr.bi.web.command.AllBusinessPackagesAction;
import com.fr.bi.web.command.CubeLogAction;
import com.fr.bi.web.command.CubePathAction;
import com.fr.bi.web.command.DeleteDataLinkAction;
import com.fr.bi.web.command.DeleteServerLinkAction;
import com.fr.bi.web.command.GetFieldsInTableAction;
import com.fr.bi.web.command.GetPackageAuthorityAction;
import com.fr.bi.web.command.GetRelationFieldsInTableAction;
import com.fr.bi.web.command.ImportDbTableConnectionAction;
import com.fr.bi.web.command.InitConfigurePaneAction;
import com.fr.bi.web.command.MiningTableListAction;
import com.fr.bi.web.command.PackageBriefTablesAction;
import com.fr.bi.web.command.PreviewTableConfAction;
import com.fr.bi.web.command.TableStringFieldAction;
import com.fr.bi.web.command.TestDataLinkAction;
import com.fr.bi.web.command.UpdatePackageGroupAction;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataUserDAO;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.service.FSLoadLoginAction;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.StableUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FBIEntryService extends FSOpenEntryService {
    /**
     * One static table, shared by all requests, holds every command this service can run. Commands
     * are matched by their getCMD name, so a command added here is reachable through the
     * dispatcher, and by unauthenticated requests only if its name is also in the list checked in
     * process.
     */
    private static ActionNoSessionCMD[] commands = new ActionNoSessionCMD[]{
            new FSLoadLoginAction(),
            new ResourceAction(),
            new SignInAction(),
            new TestDataLinkAction(),
            new QRCodeAction(),
            new ConfigSettingAction(),
            new AddServerLinkAction()
            , new DeleteServerLinkAction(),
            new DeleteDataLinkAction(),
            new ImportDbTableConnectionAction(),
            new AllBusinessPackagesAction(),
            new UpdatePackageGroupAction(),
            new PackageBriefTablesAction(),
            new SharedUsersAction(),
            new GetFieldsInTableAction(),
            new GetRelationFieldsInTableAction(),
            new AddEtlTableAction(),
            new AddMiningTableAction(),
            new MiningTableListAction(),
            new TableStringFieldAction(),
            new PreviewTableConfAction(),
            new GetPackageAuthorityAction(),
            new InitConfigurePaneAction(),
            new CubePathAction(),
            new CubeLogAction(),
            new InitDeziPaneAction(),
            new AccessablePackagesAction(),
            new AccessableFieldValuesAction(),
            new SearchFieldsDetailTreeAction(),
            new FullPathAction(),
            new GroupNameSortAction(),
            new MyReportListAction(),
            new SearchUsersByKeywordAction()
    };

    @Override
    public String actionOP() {
        return "fbi";
    }

    @Override
    protected String searchTemplatePath(HttpServletRequest req) {
        Browser browser = Browser.resolve(req);
        if (browser.isMobile()) {
            return "/com/fr/bi/web/html/fbi.html";
        }
        String debug = WebUtils.getHTTPRequestParameter(req, "debug");
        if ("true".equals(debug)) {
            return "/com/fr/bi/web/html/fbi.html";
        }
        return "/com/fr/bi/web/html/fbi.html";
    }

    @Override
    protected Map getFSParaMap(HttpServletRequest req, String username, long uid) throws Exception {
        // Only top-level entries that have a "ChildNodes" array feed reportsArray, which
        // NodeTreeUtils.collectReports fills from those children; a top-level entry without
        // children adds nothing to the report list.
        JSONArray childrenArray = NodeTreeUtils.createNodesJSON(uid);
        JSONArray reportsArray = new JSONArray();
        for (int i = 0; i < childrenArray.length(); i++) {
            JSONObject jo = childrenArray.getJSONObject(i);
            if (jo.has("ChildNodes")) {
                JSONArray childNodes = jo.getJSONArray("ChildNodes");
                NodeTreeUtils.collectReports(childNodes, reportsArray);
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("company", StyleConfig.getInstance().getLoginTitle4FS());
        map.put("dark", StyleConfig.getInstance().isDark());
        map.put("backgroundColor", StyleConfig.getInstance().getBackgroundColor());
        map.put("logoImageID", StyleConfig.getInstance().getTitleImageID4FS());
        map.put("backgroundImageID", StyleConfig.getInstance().getBgImageID4FS());
        map.put("homePageUrl", FSConfig.getInstance().getHomePageURL());
        // The next three flags become "true"/"false" strings by appending "", while the later
        // FSConfig flags go in as raw values, so the template sees both forms. "isRegiste" is
        // "true" exactly when StableUtils.getBytes() returns something other than null.
        map.put("isRegiste", !ComparatorUtils.equals(StableUtils.getBytes(), null) + "");
        map.put("hasRegistePrivilege", ModuleControl.getInstance().hasRegisterInfoModulePrivilege(uid) + "");
        map.put("isTableDataUser", (FSConfig.getInstance().getControl().getUserDAO() instanceof TableDataUserDAO) + "");
        map.put("authenticateType", FSConfig.getInstance().getAuthenticateType());
        map.put("isGradeAuthority", FSConfig.getInstance().isGradeAuthority());
        map.put("isEditReportAuthority", FSConfig.getInstance().isEditReportAuthority());
        map.put("ismobilebinddev", FSConfig.getInstance().isMobiledevbind());
        // The node and report arrays are passed to the template as JSON text, not as JSONArray
        // objects.
        map.put("nodes", childrenArray.toString());
        map.put("reports", reportsArray.toString());
        /**
         * 描述：fs模块对应的用户的权限信息
         */
        String modules = NodeTreeUtils.createModulesJSON(uid, username);
        map.put("modules", modules);
        return map;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String path) throws Exception {
        // Without FS support the whole request fails with RegistEditionException before any data
        // is initialised or any vote is taken.
        if (!supportFS) {
            throw new RegistEditionException(VT4FR.FS_BI);
        }
        // FSContext.initData is called on every request that passes the edition check, before the
        // privilege vote is taken.
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        if (!vote.isPermitted()) {
            // Only FS_AUTH_ERROR, compared by identity, gets the command handling below; any other
            // refusal lets the vote write its own response through vote.action, and the request
            // then ends.
            if (vote == FSPrivilegeVote.FS_AUTH_ERROR) {
                // Unauthenticated: only a few commands are served, everything else gets the sign-in page
                req.getSession(true).setAttribute("originalURL", null);
                // The cmd value is checked case-sensitively against the three allowed names, but
                // the table lookup uses equalsIgnoreCase. The loop does not stop at the first
                // match, so every command with that name runs.
                String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
                if (cmd != null && (cmd.equals("login") || cmd.equals("get_config_setting") || cmd.equals("get_resource"))) {
                    for (int i = 0; i < commands.length; i++) {
                        ActionNoSessionCMD command = commands[i];
                        if (command.getCMD().equalsIgnoreCase(cmd)) {

                            command.actionCMD(req, res);
                        }

                    }

                } else {
                    for (int i = 0; i < commands.length; i++) {
                        ActionNoSessionCMD command = commands[i];
                        // With no cmd or a cmd not in the list, the "signin" command
                        // (SignInAction) writes the login page or the system password setup page.
                        if (command.getCMD().equalsIgnoreCase("signin")) {
                            command.actionCMD(req, res);
                        }

                    }
                }
            } else {
                vote.action(req, res);
            }
            return;
        }
        // Authenticated requests with a cmd are dispatched to the same command table, with the
        // request's sessionID for the analysis commands. Without a cmd, the main page is rendered.
        if (WebUtils.getHTTPRequestParameter(req, "cmd") != null) {
            WebActionsDispatcher.dealForActionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"), commands);
            return;
        }
        // Only permitted requests that carry no cmd parameter get here.
        init(req, res, path);
    }
}
