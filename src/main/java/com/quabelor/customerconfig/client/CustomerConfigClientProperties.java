/*
 * Holds the settings for a customer config client: service address and port, cache size and
 * lifetime, fallback directory, circuit-breaker limits, connection pool sizes, timeouts and
 * user-agent fields. Each field starts from a public default constant. The service URL and client
 * version defaults come from a properties file on the classpath, which is loaded once when the
 * class initialises. Each setter checks its argument with Guava Preconditions and throws
 * IllegalArgumentException before assigning, so a rejected value leaves the old one in place. The
 * fallback directory is kept both as a path string and as a File, and the two setters update the
 * pair together.
 */
package com.quabelor.customerconfig.client;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.springframework.util.StringUtils;

/**
 * This is used to configure an instance of {@link CustomerConfigClient}.
 */
public class CustomerConfigClientProperties {
  /*
   * The default service url and the client version are read from client.properties on the classpath.
   */
  private static final String CLIENT_PROPERTIES_FILE = "/client.properties";
  /**
   * Key in client.properties whose value becomes DEFAULT_SERVICE_URL.
   */
  private static final String SERVICE_URL_PROPERTY_FIELD = "serviceURL";
  /**
   * Key in client.properties whose value becomes DEFAULT_CLIENT_VERSION.
   */
  private static final String CLIENT_VERSION_FIELD = "version";

  /**
   * Must stay above the two defaults read from it, because static initialisers run in textual
   * order. A missing or unreadable file makes class initialisation fail, so the class cannot be
   * used at all.
   */
  private static final Properties CLIENT_PROPERTIES = loadClientProperties();
  /**
   * Properties.getProperty returns null when the key is absent, so this default can be null;
   * defaults are not passed through setServiceURL's checks.
   */
  public static final String DEFAULT_SERVICE_URL = CLIENT_PROPERTIES.getProperty(SERVICE_URL_PROPERTY_FIELD);
  public static final int DEFAULT_SERVICE_PORT = 8080;
  public static final String DEFAULT_CLIENT_VERSION = CLIENT_PROPERTIES.getProperty(CLIENT_VERSION_FIELD);
  public static final int DEFAULT_MAX_CACHE_ENTRIES = 10000;
  public static final int DEFAULT_MAX_OBJECT_SIZE = 1000000;
  /**
   * Expressed in seconds: 3 minutes gives 180.
   */
  public static final long DEFAULT_CACHE_LIFETIME = TimeUnit.MINUTES.toSeconds(3);
  public static final String DEFAULT_FALLBACK_DIR_PATH = "./customer-config-client-cache";
  public static final int DEFAULT_FALLBACK_LIFETIME_IN_DAY = 30;
  public static final int DEFAULT_CIRCUIT_BREAKER_ERROR_THRESHOLD_PERCENTAGE = 50;
  /**
   * Expressed in milliseconds: 3 minutes gives 180000.
   */
  public static final long DEFAULT_CIRCUIT_BREAKER_SLEEP_DURATION = TimeUnit.MINUTES.toMillis(3);
  public static final int DEFAULT_CIRCUIT_BREAKER_VOLUME_THRESHOLD = 20;
  /**
   * Expressed in milliseconds: 1 minute gives 60000.
   */
  public static final long DEFAULT_CIRCUIT_BREAKER_WINDOW_THRESHOLD = TimeUnit.MINUTES.toMillis(1);
  public static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 25;
  public static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 20;
  /**
   * 4 seconds gives 4000 ms; the cast to int is exact at this size. The two timeouts below use the
   * same value.
   */
  public static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(4);
  public static final int DEFAULT_CONNECTION_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(4);
  public static final int DEFAULT_SOCKET_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(4);
  public static final int DEFAULT_SLOW_ROUTE_TIMEOUT_FACTOR = 6;
  public static final String DEFAULT_USER_AGENT_SERVICE = "unnamed";
  public static final String DEFAULT_USER_AGENT_SERVICE_VERSION = "unknown";

  private String serviceURL = DEFAULT_SERVICE_URL;
  private int servicePort = DEFAULT_SERVICE_PORT;
  private int maxCacheEntries = DEFAULT_MAX_CACHE_ENTRIES;
  private int maxObjectSize = DEFAULT_MAX_OBJECT_SIZE;
  private long cacheLifeTime = DEFAULT_CACHE_LIFETIME;
  private int maxTotalConnection = DEFAULT_MAX_TOTAL_CONNECTIONS;
  private int maxConnectionPerRoute = DEFAULT_MAX_CONNECTIONS_PER_ROUTE;
  private int connectionRequestTimeout = DEFAULT_CONNECTION_REQUEST_TIMEOUT;
  private int connectTimeout = DEFAULT_CONNECTION_TIMEOUT;
  private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
  private int slowRouteTimeoutFactor = DEFAULT_SLOW_ROUTE_TIMEOUT_FACTOR;
  private String fallbackDirPath = DEFAULT_FALLBACK_DIR_PATH;
  /**
   * Derived from the default path when the object is built; setFallbackDirPath and setFallbackDir
   * keep both fields in step afterwards.
   */
  private File fallbackDir = new File(fallbackDirPath);
  private int fallbackLifeTimeInDay = DEFAULT_FALLBACK_LIFETIME_IN_DAY;
  private int circuitBreakerErrorThresholdPercentage = DEFAULT_CIRCUIT_BREAKER_ERROR_THRESHOLD_PERCENTAGE;
  private long circuitBreakerSleepDuration = DEFAULT_CIRCUIT_BREAKER_SLEEP_DURATION;
  private int circuitBreakerVolumeThreshold = DEFAULT_CIRCUIT_BREAKER_VOLUME_THRESHOLD;
  private long circuitBreakerWindowThreshold = DEFAULT_CIRCUIT_BREAKER_WINDOW_THRESHOLD;
  private String userAgentService = DEFAULT_USER_AGENT_SERVICE;
  private String userAgentServiceVersion = DEFAULT_USER_AGENT_SERVICE_VERSION;

  public String getServiceURL() {
    return serviceURL;
  }

  public void setServiceURL(String serviceURL) {
    // Checked before startsWith so that a null URL fails with the blank message instead of a
    // NullPointerException.
    validateNotBlank(serviceURL, "serviceURL");
    Preconditions.checkArgument(serviceURL.startsWith("http://"), "serviceURL must start with 'http://'");

    this.serviceURL = serviceURL;
  }

  /**
   * Gets the default client version. The value comes from client.properties.
   *
   * @return the default client version.
   */
  public String getClientVersion() {
    // Returns the static value read from client.properties; it has no backing field or setter, so
    // it is the same for every instance.
    return DEFAULT_CLIENT_VERSION;
  }

  public int getServicePort() {
    return servicePort;
  }

  public void setServicePort(int servicePort) {
    // Accepts the TCP port range 1 through 65535 inclusive, so 0 and 65536 both throw.
    Preconditions.checkArgument(servicePort >= 1 && servicePort <= 65535, "Invalid port");
    this.servicePort = servicePort;
  }

  public int getMaxCacheEntries() {
    return maxCacheEntries;
  }

  public void setMaxCacheEntries(int maxCacheEntries) {
    // Zero passes, because the check is value >= 0.
    validateNonNegative(maxCacheEntries, "maxCacheEntries");
    this.maxCacheEntries = maxCacheEntries;
  }

  public int getMaxObjectSize() {
    return maxObjectSize;
  }

  public void setMaxObjectSize(int maxObjectSize) {
    validateNonNegative(maxObjectSize, "maxObjectSize");
    this.maxObjectSize = maxObjectSize;
  }

  public long getCacheLifeTime() {
    return cacheLifeTime;
  }

  public void setCacheLifeTime(long cacheLifeTime) {
    validateNonNegative(cacheLifeTime, "cacheLifeTime");
    this.cacheLifeTime = cacheLifeTime;
  }

  public int getMaxTotalConnection() {
    return maxTotalConnection;
  }

  public void setMaxTotalConnection(int maxTotalConnection) {
    // Pool sizes and timeouts must be at least 1, unlike the cache and circuit-breaker settings,
    // which accept 0.
    validateGreaterThanOrEqualTo(maxTotalConnection, 1, "maxTotalConnection");
    this.maxTotalConnection = maxTotalConnection;
  }

  public int getMaxConnectionPerRoute() {
    return maxConnectionPerRoute;
  }

  public void setMaxConnectionPerRoute(int maxConnectionPerRoute) {
    validateGreaterThanOrEqualTo(maxConnectionPerRoute, 1, "maxConnectionPerRoute");
    this.maxConnectionPerRoute = maxConnectionPerRoute;
  }

  public int getConnectionRequestTimeout() {
    return connectionRequestTimeout;
  }

  public void setConnectionRequestTimeout(int connectionRequestTimeout) {
    validateGreaterThanOrEqualTo(connectionRequestTimeout, 1, "connectionRequestTimeout");
    this.connectionRequestTimeout = connectionRequestTimeout;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    validateGreaterThanOrEqualTo(connectTimeout, 1, "connectTimeout");
    this.connectTimeout = connectTimeout;
  }

  public int getSocketTimeout() {
    return socketTimeout;
  }

  public void setSocketTimeout(int socketTimeout) {
    validateGreaterThanOrEqualTo(socketTimeout, 1, "socketTimeout");
    this.socketTimeout = socketTimeout;
  }

  public int getSlowRouteTimeoutFactor() {
    return slowRouteTimeoutFactor;
  }

  public void setSlowRouteTimeoutFactor(int slowRouteTimeoutFactor) {
    // A factor of 1 is the lowest accepted value; there is no upper bound.
    validateGreaterThanOrEqualTo(slowRouteTimeoutFactor, 1, "slowRouteTimeoutFactor");
    this.slowRouteTimeoutFactor = slowRouteTimeoutFactor;
  }

  public String getFallbackDirPath() {
    return fallbackDirPath;
  }

  public void setFallbackDirPath(String fallbackDirPath) {
    validateNotBlank(fallbackDirPath, "fallbackDirPath");
    this.fallbackDirPath = fallbackDirPath;
    // Rebuilds the File so getFallbackDir matches the new path.
    this.fallbackDir = new File(fallbackDirPath);
  }

  public File getFallbackDir() {
    return fallbackDir;
  }

  public void setFallbackDir(final File fallbackDir) {
    // Checks for null explicitly, since validateNotBlank only applies to strings.
    Preconditions.checkArgument(fallbackDir != null, "fallbackDir must not be null");
    this.fallbackDir = fallbackDir;
    // Copies the File's path back into the string field, so getFallbackDirPath matches the
    // directory set here.
    this.fallbackDirPath = fallbackDir.getPath();
  }

  public int getFallbackLifeTimeInDay() {
    return fallbackLifeTimeInDay;
  }

  public void setFallbackLifeTimeInDay(int fallbackLifeTimeInDay) {
    validateNonNegative(fallbackLifeTimeInDay, "fallbackLifeTimeInDay");
    this.fallbackLifeTimeInDay = fallbackLifeTimeInDay;
  }

  public int getCircuitBreakerErrorThresholdPercentage() {
    return circuitBreakerErrorThresholdPercentage;
  }

  public void setCircuitBreakerErrorThresholdPercentage(int circuitBreakerErrorThresholdPercentage) {
    // Only the lower bound of 0 is checked here.
    validateNonNegative(circuitBreakerErrorThresholdPercentage, "circuitBreakerErrorThresholdPercentage");
    this.circuitBreakerErrorThresholdPercentage = circuitBreakerErrorThresholdPercentage;
  }

  public long getCircuitBreakerSleepDuration() {
    return circuitBreakerSleepDuration;
  }

  public void setCircuitBreakerSleepDuration(long circuitBreakerSleepDuration) {
    validateNonNegative(circuitBreakerSleepDuration, "circuitBreakerSleepDuration");
    this.circuitBreakerSleepDuration = circuitBreakerSleepDuration;
  }

  public int getCircuitBreakerVolumeThreshold() {
    return circuitBreakerVolumeThreshold;
  }

  public void setCircuitBreakerVolumeThreshold(int circuitBreakerVolumeThreshold) {
    validateNonNegative(circuitBreakerVolumeThreshold, "circuitBreakerVolumeThreshold");
    this.circuitBreakerVolumeThreshold = circuitBreakerVolumeThreshold;
  }

  public long getCircuitBreakerWindowThreshold() {
    return circuitBreakerWindowThreshold;
  }

  public void setCircuitBreakerWindowThreshold(long circuitBreakerWindowThreshold) {
    validateNonNegative(circuitBreakerWindowThreshold, "circuitBreakerWindowThreshold");
    this.circuitBreakerWindowThreshold = circuitBreakerWindowThreshold;
  }

  public String getUserAgentService() {
    return userAgentService;
  }

  public void setUserAgentService(String userAgentService) {
    validateNotBlank(userAgentService, "userAgentService");
    this.userAgentService = userAgentService;
  }

  public String getUserAgentServiceVersion() {
    return userAgentServiceVersion;
  }

  public void setUserAgentServiceVersion(String userAgentServiceVersion) {
    validateNotBlank(userAgentServiceVersion, "userAgentServiceVersion");
    this.userAgentServiceVersion = userAgentServiceVersion;
  }

  private static final void validateNotBlank(String value, String propertyName) {
    // Spring's StringUtils.hasText is false for null, for the empty string and for whitespace-only
    // strings, so all three are rejected.
    Preconditions.checkArgument(StringUtils.hasText(value), propertyName + " must not be blank");
  }

  private static final void validateNonNegative(long value, String propertyName) {
    // Int arguments widen to long here, so one check serves both int and long fields.
    validateGreaterThanOrEqualTo(value, 0, propertyName);
  }

  private static final void validateGreaterThanOrEqualTo(long value, long greaterThanOrEqualTo, String propertyName) {
    // The message names the property and the bound, for example "maxTotalConnection must be
    // greater than or equal to 1".
    Preconditions.checkArgument(value >= greaterThanOrEqualTo, propertyName + " must be greater than or equal to " + greaterThanOrEqualTo);
  }

  private static final Properties loadClientProperties() {
    // The leading slash makes getResourceAsStream resolve the name from the classpath root rather
    // than from this class's package. Try-with-resources closes the stream on every path.
    try (InputStream propertyStream = CustomerConfigClientProperties.class.getResourceAsStream(CLIENT_PROPERTIES_FILE)) {
      // getResourceAsStream returns null rather than throwing when the resource is absent, so that
      // case is turned into an exception here.
      if (propertyStream == null) {
        throw new RuntimeException(CLIENT_PROPERTIES_FILE + " does not exist!");
      }
      Properties clientProperties = new Properties();
      // Properties.load reads the stream as ISO 8859-1 key/value text.
      clientProperties.load(propertyStream);
      return clientProperties;
    } catch (IOException ioe) {
      // Wraps the checked IOException in an unchecked one, because this runs from a static field
      // initialiser, which cannot throw checked exceptions.
      throw new RuntimeException("Error loading " + CLIENT_PROPERTIES_FILE, ioe);
    }
  }
}
