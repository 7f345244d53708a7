// Stand-in for the Facebook SDK's Graph requests: "me" answers with the signed-in account, "my
// friends" with its friends, and either fails without an open session.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        GraphUser user = session.isOpened() ? Session.account : null;
        callback.onCompleted(user, new Response(user == null ? "no open session" : null));
    }

    public static void executeMyFriendsRequestAsync(Session session, GraphUserListCallback callback) {
        List<GraphUser> users = session.isOpened() ? Session.friends : null;
        callback.onCompleted(users, new Response(users == null ? "no friend list" : null));
    }
}
