package com.telbetix.api.apiservice;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

/**
 * Keeps the running servlet context, for the real paths that TelbetixApiConfig resolves.
 */
public class ContextListener implements ServletContextListener {

	public static ServletContext context;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		context = event.getServletContext();
	}
}
