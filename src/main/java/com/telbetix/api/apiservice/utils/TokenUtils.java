package com.telbetix.api.apiservice.utils;

import com.telbetix.api.apiservice.models.BasicAuthenticationInfo;
import com.telbetix.api.apiservice.models.exceptions.TokenFormatException;

import java.util.Arrays;
import java.util.Base64;

public class TokenUtils {
	
	/** Estraggo user e password dal token di basic authentication */	
	public static BasicAuthenticationInfo extractInfoFromToken(String base64Token) throws TokenFormatException {
		BasicAuthenticationInfo authInfo = null;
		
		if(base64Token.contains("Basic ")) {
	    String token;
	    try {
	      String encodedPart = base64Token.split(" ")[1];
	      token = new String(Base64.getDecoder().decode(encodedPart.getBytes()));
	    } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
	    	throw new TokenFormatException("Unexpected token format. Format (base64): BASIC username:password");
	    }
	    // La password può contenere ':' o essere vuota
	    if(token.split(":", 2).length == 2) {
	    	authInfo = new BasicAuthenticationInfo();
	    	authInfo.setUser(token.split(":", 2)[0]);
	    	authInfo.setPassword(token.split(":", 2)[1]);
	    }else {
	    	throw new TokenFormatException("Unexpected token format. Format (base64): BASIC username:password");
	    }
		}else {
			throw new TokenFormatException("Missing 'Basic' constant. Format (base64): BASIC username:password");
		}
    
    return authInfo;
	}
	
	/* Funzione per verificare se la chiave passata come parametro è compresa allinterno dell'elenco di chiavi consentite  */
	public static void checkApiKey(String apiKey,  String originalApiKey) throws TokenFormatException {
    String[] splittedKey = originalApiKey.split("\\|");
    
    if(splittedKey != null && splittedKey.length != 0) {
    	if((splittedKey.length == 1) && (splittedKey[0].equals(""))) {
      	/* se non ho chiavi specificate allora non effettuo controllo */
      } else if(!Arrays.asList(splittedKey).contains(apiKey)) {
      	/* se ho delle chiavi allora verifico la presenza di quella passata */
      	throw new TokenFormatException("Token format exception: apikey non presente");
      }
    } else {
    	throw new TokenFormatException("Token format exception: vuoto");
  	}
	}
}
