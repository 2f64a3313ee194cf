/*
 * Answers "get_contacts_name" by giving a FilterComboCheckData the configured email manager's full
 * user list, and it handles the request with that data. Any exception while reading the list
 * yields an empty array, so the combo shows no contacts instead of failing.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.form.data.FilterComboCheckData;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailGetContactsNameAction implements ActionCMD {
	public EmailGetContactsNameAction(){

	}

	public String getCMD() {
		return "get_contacts_name";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        new FilterComboCheckData(){
            @Override
            protected JSONArray getJSONData(){
                try {
                    return ConfigManager.getInstance().getEmailManager().getAllMailUsers();
                }catch (Exception e){
                    return new JSONArray();
                }

            }
        }.process(req, res);
	}
}
