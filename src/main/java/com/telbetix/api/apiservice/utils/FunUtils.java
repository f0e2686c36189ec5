package com.telbetix.api.apiservice.utils;

/**
 * Funzionalità di supporto per gestire ka logica relativa alla struttura di una funzione
 */
public class FunUtils {
	
	/** Ricerco un parametro fra ( ) dopo a la chiave passata come parametro 
	 * @param expression
	 * @param key
	 */
  public static String getValueOfSpecificKeyValueBetweenBrackets(String expression, String key)
  {
    // Senza key non c'è nulla da cercare
    if (expression.indexOf(key) == -1)
      return null;
    // Comincio dal carattere successivo alla ( dopo key
    expression = expression.substring(expression.indexOf(key) + key.length() + 1);
    int bracketsCount = 1;
    String value = "";
    for (char c : expression.toCharArray())
    {
      if (c == '(')
        bracketsCount++;
      if (c == ')')
        bracketsCount--;

      // Qui rientro se ho trovato la fine
      if (bracketsCount == 0) {
    	  return value;
      }
      
      value += c;
    }

    /* Restituisco null se non ho trovato nulla */
    return null;
  }

  	/** Aggiunge l'id della sessione ad una funzione 
  	 * @param fun
  	 * @param sessionId
  	 */
	public static String addSessionId( String fun, String sessionId )
	{
		sessionId = "TKN("+sessionId+")";
		int index = fun.indexOf("SS(");
		
		if(index != -1)
		{
			return fun.substring(0, index + 3) + sessionId + " "  + fun.substring(index + 3);
		}
		else
		{
			fun += " SS(" + sessionId +")";
		}
		
		return fun;
	}
}
