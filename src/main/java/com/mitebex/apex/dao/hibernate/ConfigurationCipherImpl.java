/*
 * Stores bootstrap settings as properties files that may be plaintext or encrypted as a whole, and
 * separately encrypts or decrypts the individual values of configuration parameters. A file counts
 * as encrypted when a strict UTF-8 read of it fails, so each load and store first tries plaintext.
 * Only when that fails does it fall back to the injected SymmetricCipher, and a store keeps
 * whichever form the file already has. buildProperties and parseProperties convert between a
 * Configuration and flat properties, where a value at index n > 0 goes under "key.n". The cipher
 * must be set before any method that uses it, while the resource reader defaults to
 * ResourceReaderImpl when none is set.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.SymmetricCipher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigurationCipherImpl implements ConfigurationCipher {

	private static final FormattedLogging logger = FormattedLogging.getLogger( ConfigurationCipherImpl.class );

	@Override
	public void decrypt( Collection<QualifiedConfigurationParameter> parameters )
	{
		try
		{
			for (QualifiedConfigurationParameter parameter : parameters)
			{
				// The value list is modified in place, so each parameter's list must allow set().
				for (int i = 0 ; i < parameter.getValues().size(); i++)
				{
					// encrypt() prefixes each value with its parameter key; strip it again
					int prefixLength = parameter.getKey().getParameterKey().toString().length();

					String cipherText = parameter.getValues().get(i);
					String cleartext = getCipher().decrypt( cipherText );
					// Example: key "db.url" (6 characters) with stored cleartext "db.urlsecret"
					// gives "secret". If anything throws, the values already converted stay
					// decrypted and the remaining values and parameters are left as they were.
					parameter.getValues().set( i, cleartext.substring( prefixLength ) );
				}
			}
		}
		catch ( Exception exception )
		{
			logger.error( exception.toString(), exception );
		}
	}
	
	@Override
	public void encrypt( Collection<QualifiedConfigurationParameter> parameters )
	{
		for (QualifiedConfigurationParameter parameter : parameters)
		{
			// Each call catches its own errors, so a failure on one parameter does not stop the
			// others.
			encrypt( parameter );
		}
	}
	
	@Override
	public void encrypt( QualifiedConfigurationParameter parameter )
	{
		try
		{
			for (int i = 0 ; i < parameter.getValues().size(); i++)
			{
				// Each value is prefixed with the key before encryption, for example "db.url" +
				// "secret" becomes "db.urlsecret", and decrypt() removes the prefix by its length.
				String clearText = parameter.getKey().getParameterKey() + parameter.getValues().get(i);
				String cipherText = cipher.encrypt( clearText );
				parameter.getValues().set( i, cipherText );
			}
		}
		catch ( Exception exception )
		{
			logger.error( exception.toString(), exception );
		}
	}
	
	@Override
	public boolean storeBootstrapProperty( String propertyFile, ConfigurationParameter value )
	{
		// Reads, updates one entry and writes the whole file back; if loading fails, nothing is
		// written.
		Configuration configuration = readBootstrapConfiguration( propertyFile );
		if (configuration == null)
		{
			return false;
		}
		configuration.put( value.getKey(), value );
		return storeBootstrapConfiguration( propertyFile, configuration );
	}

	@Override
	public boolean isEncrypted( String propertyFile )
	{
		// A null result means strict plaintext parsing failed. A missing resource throws instead
		// of returning true.
		return loadPropertiesAsPlaintext( propertyFile ) == null;
	}
	
	@Override
	public boolean storeBootstrapConfiguration( String propertyFile, Configuration configuration )
	{
		try
		{
			URL resource = getResourceReader().getResource( propertyFile );
			URI uri = new URI( resource.toString() );
			Properties properties = buildProperties( configuration );
			// This re-reads the current file, so an encrypted file stays encrypted and a plain one
			// stays plain.
			if (isEncrypted( propertyFile ))
			{
				getCipher().storeProperties( properties, uri.getPath() );
			}
			else
			{
				try (FileOutputStream outputStream = new FileOutputStream( resource.getPath() ))
				{
					properties.store( outputStream, null );
				}
			}
			
			return true;
		}
		catch ( Exception exception )
		{
			// Any failure, including a missing resource or a cipher error, is reported only
			// through the false result.
			return false;
		}
	}

	@Override
	public Configuration loadBootstrapConfiguration( String propertyFile )
	{
		Configuration configuration = readBootstrapConfiguration( propertyFile );
		// If neither form can be read, the result is an empty configuration, never null.
		return configuration != null ? configuration : parseProperties( new Properties() );
	}

	/**
	 * Plaintext is tried first; only if parsing it throws is the file handed to the cipher. Null
	 * when the cipher cannot load the file either.
	 */
	private Configuration readBootstrapConfiguration( String propertyFile )
	{
		Configuration configuration = loadPropertiesAsPlaintext( propertyFile );
		if (configuration != null)
		{
			return configuration;
		}
		
		Properties properties;
	
		try
		{
			properties = getCipher().loadProperties( propertyFile );
		}
		catch ( Exception exception )
		{
			// A cipher failure is logged, and the null result tells callers that nothing could be
			// loaded.
			logger.error( exception.toString(), exception );
			return null;
		}
		
		return parseProperties( properties );
	}

	private Configuration loadPropertiesAsPlaintext( String propertyFile )
	{
		InputStream inputStream = getResourceReader().getResourceAsStream( propertyFile );
		if (inputStream == null)
		{
			// This is thrown outside the try, so a missing file propagates to the caller rather
			// than counting as encrypted.
			throw new RuntimeException( "Could not find resource " + propertyFile );
		}
		try
		{
			Properties properties = new Properties();
			// A strict decoder makes encrypted bytes throw; Properties.load alone accepts any bytes.
			properties.load( new InputStreamReader( inputStream, StandardCharsets.UTF_8.newDecoder() ) );
			return parseProperties( properties );
		}
		catch (Exception exception)
		{
			// Any decode or parse failure is reported as null, which readBootstrapConfiguration
			// and isEncrypted take to mean "encrypted".
			return null;
		}
		finally
		{
			try
			{
				// The stream is closed on every path, including the failed-parse path.
				inputStream.close();
			}
			catch ( IOException exception )
			{
				logger.error( exception.toString(), exception );
			}
		}
	}
	
	private Properties buildProperties( Configuration configuration )
	{
		Properties properties = new Properties();
		String keyString;
		String propertyKey;

		for (Map.Entry<ConfigurationParameterKey, ConfigurationParameter> entry : configuration.entrySet() )
		{
			List<String> configurationParameterValues = entry.getValue().getValues();
			int i = 0;
			
			for ( String configurationParameterValue : configurationParameterValues )
			{
				// Null values are skipped, but the index still advances, so later values keep
				// their positions. For example, values ["a", null, "c"] under key "k" give k=a and
				// k.2=c.
				if ( null != configurationParameterValue )
				{
					keyString = entry.getKey().toString();
					String indexString = Integer.toString(i);
					// Index 0 uses the bare key, which matches how plaintext files list
					// single-valued parameters.
					if (i == 0)
					{
						propertyKey = keyString;
					}
					else
					{
						propertyKey = keyString + "." + indexString;
					}
					properties.setProperty( propertyKey, configurationParameterValue );
				}
				++i;
			}
		}
		return properties;
	}

	@Override
	public Configuration parseProperties( Properties properties )
	{
		Configuration parameters = new Configuration();
		
		// Properties iteration order is not defined, so indexes of one key can arrive in any
		// order. The array therefore grows on demand and leaves null in any slot not seen yet.
		for ( Object propertyKey : properties.keySet() )
		{
			ConfigurationParameterKey key = ConfigurationParameter.extractConfigurationParameterKey( propertyKey.toString() );
			int index = ConfigurationParameter.extractConfigurationParameterIndex( propertyKey.toString() );
			
			if ( parameters.containsKey( key ) )
			{
				ConfigurationParameter parameter = parameters.get( key );
				
				// Grow the value array if the index lies beyond the current values
				List<String> values = parameter.getValues();
				int i = values.size();
				if ( values.size() <= index )
				{
					// Example: one existing value and a key with index 2 give a new array of
					// length 3, namely [old, null, new].
					i = index + 1;
				}
				String[] newValues = new String[i];
				
				// Copy the existing values and set the new one
				System.arraycopy( values.toArray(), 0, newValues, 0, values.toArray().length );
				newValues[index] = properties.getProperty( propertyKey.toString() );
				parameter.setValues( Arrays.asList( newValues ) );
			}
			else
			{
				// The first key seen for a parameter sizes its array to its own index, so "k.2"
				// first yields [null, null, value].
				String[] values = new String[ index + 1 ];
				values[index] = properties.getProperty( propertyKey.toString() );
				ConfigurationParameter parameter = new ConfigurationParameter( key, Arrays.asList( values ) );
				parameters.put( key, parameter );
			}
		}
		
		return parameters;
	}
	
	public void setCipher( SymmetricCipher cipher )
	{
		this.cipher = cipher;
	}

	public SymmetricCipher getCipher()
	{
		return cipher;
	}

	public ResourceReader getResourceReader()
	{
		// The default reader is created lazily on first use, unless a caller has injected one.
		if ( resourceReader == null )
		{
			resourceReader = new ResourceReaderImpl();
		}
		return resourceReader;
	}

	public void setResourceReader( ResourceReader resourceReader )
	{
		this.resourceReader = resourceReader;
	}

	private SymmetricCipher cipher;
	private ResourceReader resourceReader;
}
