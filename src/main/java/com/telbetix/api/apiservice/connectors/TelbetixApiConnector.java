/*
 * Contract that each backend connector fulfils: naming itself, loading and caching its actions,
 * running one action or an aggregation of related actions, and checking its configuration and
 * credentials. KokosConnector gets getActions and setActions from TelbetixApiBaseConnector and
 * implements the rest itself.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.util.List;

public interface TelbetixApiConnector {

    String getConnectorName();

    List<Action> fetchActionList();
    
    List<Action> getActions();
    
    void setActions(List<Action> actions);

    TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer);

    TelbetixInternalResponse executeAggregation(Action action);

    void reloadActions();

    TelbetixInternalResponse searchbytext(String textSearch);

    boolean validateCredentials(String username, String password);

    boolean checkConnector();

	String authenticate(String user, String password) throws Exception;
}
