/*
 * Asks the server for its icon list over JSON-RPC ("IconList"), compares it with the icons stored
 * locally by name and version, and passes the icons needing download to the listener. onSuccess
 * receives that list, or null when nothing needs updating. onSuccess(null) also covers a null
 * result, a server error string, either list being null, and any parsing exception. Only a
 * transport error from the RPC client reaches onFail.
 */
package com.sellarel.jlimomapprototype.activity.launcher.tasks;

import android.content.Context;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.jsonrpc.JsonRpcClient;
import com.sellarel.jlimomapprototype.utils.jsonrpc.JsonRpcException;
import com.sellarel.jlimomapprototype.utils.jsonrpc.JsonRpcJavaClient;
import com.sellarel.ws.obj.Ws_Icon;
import com.sellarel.ws.obj.Ws_IconList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateIconInfo extends LauncherTask {
  private static final String TAG = UpdateIconInfo.class.getCanonicalName();

  public UpdateIconInfo(Context context) {
    super(context);
  }

  @Override
  public void execute() {
    JsonRpcJavaClient rpcJavaClient = new JsonRpcJavaClient(Config.getAuthToken(), Config.getServletUrl());
    JSONObject params = new JSONObject();
    try {
      // The request always carries an empty "params" value.
      params.put("params", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    rpcJavaClient.call("IconList", params, new JsonRpcClient.Callback() {
      @Override
      public void onSuccess(Object result) {
        if (result != null) {
          try {
            Ws_IconList response = GsonUtils.fromJson(result.toString(), Ws_IconList.class);
            int count = 0;
            // A null or empty error string counts as a valid response.
            if (response.getError() == null || response.getError().equals("")) {
              List<Ws_Icon> updateIcons = new ArrayList<>();
              List<Ws_Icon> localIconList = new DbProvider(getContext()).getIcons();
              List<Ws_Icon> serverIconList = response.getIconList();
              // If either list is null, updateIcons stays empty and the listener gets
              // onSuccess(null), even when the server sent icons.
              if (serverIconList != null && localIconList != null) {
                for (Ws_Icon local : localIconList) {
                  for (Iterator<Ws_Icon> iter = serverIconList.iterator(); iter.hasNext(); ) {
                    Ws_Icon server = iter.next();
                    if (local.getName().equals(server.getName())) {
                      if (local.getVersion() < server.getVersion()) {
                        updateIcons.add(server);
                      }
                      // Removing matched entries leaves serverIconList holding only names not
                      // stored locally. For example, with local {a v1, b v2} and server {a v2, b
                      // v2, c v1}, a is added as newer, b is dropped, and c remains, giving [a,
                      // c]. This mutates the response's own list.
                      iter.remove();
                      // Only the first server icon with a matching name is consumed.
                      break;
                    }
                  }
                }
                // Icons unknown locally are always added, whatever their version.
                for (Ws_Icon server : serverIconList) {
                  updateIcons.add(server);
                }
              }

              count = updateIcons.size();
              if (count > 0) {
                getLauncherTaskListener().onSuccess(updateIcons);
              } else {
                getLauncherTaskListener().onSuccess(null);
              }
            } else {
              Logger.print(TAG, response.getError());
              getLauncherTaskListener().onSuccess(null);
            }
          } catch (Exception e) {
            e.printStackTrace();
            getLauncherTaskListener().onSuccess(null);
          }
        } else {
          getLauncherTaskListener().onSuccess(null);
        }
      }

      @Override
      public void onError(JsonRpcException e) {
        Logger.print(TAG, "error " + e.getMessage());
        // The error is logged, and the listener gets a fixed user-facing message rather than the
        // exception text.
        getLauncherTaskListener().onFail("Server unavailable. Please try again later");
      }
    });
  }

}
