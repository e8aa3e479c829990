package com.mitebex.apex.datasynchronizer.configuration;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Builds the data synchronizer's Spring context from {@link #CONTEXT_LOCATION} on the class path,
 * which defines the beans "synchronizerImpl" and "transactionalEpicJobService". The text of the
 * synchronizer configuration file (root element alarmpoint-synchronizer) is the bean
 * {@link #CONFIGURATION_BEAN} that those beans may refer to.
 */
public final class ConfigurationBeanFactory
{
	public static final String CONTEXT_LOCATION = "datasynchronizer/applicationContext.xml";
	public static final String CONFIGURATION_BEAN = "synchronizerConfiguration";

	private static final ConfigurationBeanFactory INSTANCE = new ConfigurationBeanFactory();

	private String configuration;
	private ConfigurableApplicationContext applicationContext;

	private ConfigurationBeanFactory()
	{
	}

	public static ConfigurationBeanFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Sets the configuration text; the next context is built with it.
	 */
	public synchronized void setConfiguration( String configuration )
	{
		// Closing the built context makes the next getApplicationContext rebuild it with this
		// text. Callers still holding the old context now have a closed one.
		this.configuration = configuration;
		if ( applicationContext != null )
		{
			applicationContext.close();
			applicationContext = null;
		}
	}

	public synchronized ApplicationContext getApplicationContext()
	{
		if ( applicationContext == null )
		{
			GenericApplicationContext parent = new GenericApplicationContext();
			// Spring's registerSingleton rejects null, so an unset configuration is registered as
			// an empty string.
			parent.getBeanFactory().registerSingleton( CONFIGURATION_BEAN, configuration == null ? "" : configuration );
			// The parent is refreshed before the child context is built on it, so the child can
			// use its bean.
			parent.refresh();
			// This constructor refreshes at once, so the beans from CONTEXT_LOCATION are created
			// here.
			applicationContext = new ClassPathXmlApplicationContext( new String[] { CONTEXT_LOCATION }, parent );
		}
		return applicationContext;
	}
}
