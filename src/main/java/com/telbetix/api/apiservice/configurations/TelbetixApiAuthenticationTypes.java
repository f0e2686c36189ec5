/*
 * Enumerates the authentication modes the API can be configured with.
 */
package com.telbetix.api.apiservice.configurations;

public enum TelbetixApiAuthenticationTypes {
	BASIC,
	APIKEY,
	USER_SCOPE_APIKEY,	
	NONE;	
}
