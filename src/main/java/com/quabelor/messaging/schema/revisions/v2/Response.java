/*
 * Holds one response and converts it to and from an Avro GenericRecord. The GenericRecord
 * constructor reads each field by name through the getSafe* helpers of XAvroGenericRecord and
 * rebuilds the properties map with plain String keys and values. getGenericRecord writes the
 * fields back against getSchema(). The properties map can also be replaced or read as JSON text.
 * Instances come from the all-args constructor, the builder, the clone constructor or the record
 * constructor, since there is no no-args constructor.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;
import org.apache.avro.util.Utf8;

/**
 * Implementation of the Response schema. This implementation provides
 * builders, getters, setters, serializers and deserializers.
 */
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
public class Response implements XAvroGenericRecord {
    
	private UUID id;
    /**
     * Sent as epoch milliseconds by getGenericRecord, which therefore needs it to be non-null.
     */
    private Date received;
    private String response;
    private String comment;
    private String callMeAt;
    private String deviceName;
    private ResponseSourceType responseSourceType;
    private NotificationReference notification;
    /**
     * Each key maps to a list of strings; this stays null when the source record carried no map.
     */
    private Map<String, List<String>> properties;

    /**
     * Clone constructor: takes an existing {@link Response} instance and creates a copy.
     *
     * @param other		the instance to be copied.
     */
	public Response(Response other){
		
		// There is no null check here, so a null other fails on this first getter with a
		// NullPointerException.
		id = other.getId();
		received = other.getReceived();
		response = other.getResponse();
		comment = other.getComment();
		callMeAt = other.getCallMeAt();
		deviceName = other.getDeviceName();
		responseSourceType = other.getResponseSourceType();
		notification = other.getNotification();
		// The map object itself is assigned rather than copied, so changes to it or its lists show
		// through both instances.
		properties = other.getProperties();

	}    
    
    /**
     * Converts an Avro GenericRecord instance to an instance of {@link Response}. 
     * 
     * @param record		the Avro GenericRecord to be converted and wrapped.
     */
	@SuppressWarnings("unchecked")
	public Response(GenericRecord record) {

		// Fields are looked up by name, so these strings must match the field names in the schema
		// used by getGenericRecord.
		id = getSafeUUIDValue(record.get("id"));
		received = getSafeDateValue(record.get("received"));
		response = getSafeStringValue(record.get("response"));
		comment = getSafeStringValue(record.get("comment"));
		callMeAt = getSafeStringValue(record.get("callMeAt"));
		deviceName = getSafeStringValue(record.get("deviceName"));
		responseSourceType = getSafeEnumValue(ResponseSourceType.class, record.get("responseSourceType"));
		notification = getSafeReferenceValue(record.get("notification"), NotificationReference.class);


		// Convert the Avro Utf8 keys and array values into plain strings
		Map<Utf8, GenericData.Array<Utf8>> avroMap = (Map<Utf8, GenericData.Array<Utf8>>)record.get("properties");
		// Keys and list elements become plain strings, null keys and elements become "", and a
		// null list stays null; for example {a: [x, null]} turns into {"a": ["x", ""]}. The
		// HashMap::putAll combiner only runs for a parallel stream, and this one is sequential.
		if(avroMap != null)
			properties = avroMap
				.entrySet()
				.stream()
				.collect(
					HashMap<String, List<String>>::new,
					(m, e) -> m.put(e.getKey() == null ? "" : e.getKey().toString(),
						e.getValue() == null ? null : e.getValue().stream().map(l -> l == null ? "" : l.toString()).collect(Collectors.toList())),
					HashMap::putAll
				);;
		
	}

	/**
	 * mapToJson is called unqualified, so it comes from XAvroGenericRecord; the result is null
	 * while properties is unset.
	 */
	public String getPropertiesAsJson() {
		return properties == null ? null : mapToJson(properties);
	}

	/**
	 * Written out because Lombok generates no setter once any method named setProperties exists,
	 * and the String overload below would suppress it.
	 */
	public void setProperties(Map<String, List<String>> properties) {
		this.properties = properties;
	}
	
	/**
	 * A null string clears properties; otherwise the text is parsed by the interface's static
	 * mapFromJson.
	 */
	public void setProperties(String serializedProperties) {
		this.properties = serializedProperties == null ? null : XAvroGenericRecord.mapFromJson(serializedProperties);
	}

	/**
	 * Returns an Avro GenericRecord based on this instance.
	 * @return {@link GenericRecord} the Avro record wrapped and serialized by this instance. 
	 */
	public GenericRecord getGenericRecord() {
		// received is dereferenced without a guard, so a null received throws here; only
		// responseSourceType and notification are null-checked before conversion.
		return 
			new GenericRecordBuilder(getSchema())
				.set("id", getId())
				.set("received", getReceived().getTime())
				.set("response", getResponse())
				.set("comment", getComment())
				.set("callMeAt", getCallMeAt())
				.set("deviceName", getDeviceName())
				.set("responseSourceType", getResponseSourceType() == null ? null : getGenericEnum(getResponseSourceType()))
				.set("notification", getNotification() == null ? null : getNotification().getGenericRecord())
				.set("properties", getProperties())
			.build();
	}
	
	public static ResponseBuilder builder() {
		return new ResponseBuilder();
	}

	public static class ResponseBuilder {
		private UUID id;
		private Date received;
		private String response;
		private String comment;
		private String callMeAt;
		private String deviceName;
		private ResponseSourceType responseSourceType;
		private NotificationReference notification;
		private Map<String, List<String>> properties;

		/**
		 * Package-private, so code outside this package has to start from builder().
		 */
		ResponseBuilder() {
		}

		@SuppressWarnings("all")
		public ResponseBuilder id(UUID id) {
			this.id = id;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder received(Date received) {
			this.received = received;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder response(String response) {
			this.response = response;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder comment(String comment) {
			this.comment = comment;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder callMeAt(String callMeAt) {
			this.callMeAt = callMeAt;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder deviceName(String deviceName) {
			this.deviceName = deviceName;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder responseSourceType(ResponseSourceType responseSourceType) {
			this.responseSourceType = responseSourceType;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder notification(NotificationReference notification) {
			this.notification = notification;
			return this;
		}

		@SuppressWarnings("all")
		public ResponseBuilder properties(Map<String, List<String>> properties) {
			this.properties = properties;
			return this;
		}

		@SuppressWarnings("all")
		public Response build() {
			// The arguments follow the field declaration order that Lombok's all-args constructor
			// uses, so reordering the fields means reordering these arguments too.
			return new Response(id, received, response, comment, callMeAt, deviceName, responseSourceType, notification, properties);
		}

		@SuppressWarnings("all")
		public String toString() {
			return "Response.ResponseBuilder(id=" + this.id + ", received=" + this.received + ", response=" + this.response + ", comment=" + this.comment + ", callMeAt=" + this.callMeAt + ", deviceName=" + this.deviceName + ", responseSourceType=" + this.responseSourceType + ", notification=" + this.notification + ", properties=" + this.properties + ")";
		}
	}

	
}
