package com.quabelor.reb.services.deploy;

import com.google.gson.Gson;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Application messages as events of the header's domain: the header's recipients are the event's recipients, its
 * device filter's selected names the event's device name filter, and each property value a data variable of the event
 * as ApplicationMessageUtil reads them (xAppProp_NAME for a number, xAppProp_Lang_NAME#LANGUAGE for each translation of
 * a text). The event is saved and queued for the nodes by the notification service.
 */
public class ApplicationMessageDeliveryServiceImpl implements ApplicationMessageDeliveryService {

  private NotificationService notificationService;
  private SubscriptionService subscriptionService;

  public void setNotificationService(NotificationService notificationService) {
    this.notificationService = notificationService;
  }

  public void setSubscriptionService(SubscriptionService subscriptionService) {
    this.subscriptionService = subscriptionService;
  }

  @Override
  public Event sendApplicationMessage(ApplicationMessageHeader header, List<PropertyValue> propertyValues,
      String scenarioUuid, boolean preview) {
    // The same as the full form with no extra tokens.
    return sendApplicationMessage(header, propertyValues, scenarioUuid, preview, null);
  }

  @Override
  public Event sendApplicationMessage(ApplicationMessageHeader header, List<PropertyValue> propertyValues,
      String scenarioUuid, boolean preview, Map<String, String> eventTokens) {
    EventImpl event = new EventImpl();
    // The incident id is the event's own UUID.
    event.setIncidentId(event.getUUID().toString());
    event.setCompanyId(header.getCompanyId());
    event.setCompanyName(header.getCompanyName());
    // The domain is looked up by name within the header's company.
    event.setDomain(subscriptionService.getEventDomainByName(header.getDomainName(), header.getCompanyId()));
    event.setDomainName(header.getDomainName());
    event.setPresentationId(header.getPresentationId());
    event.setSystemMessageType(header.getSystemMessageType());
    event.setSender(header.getSenderTargetName());
    // Recipients must be set on the header. Its target names are copied into a new list.
    event.getEventCommodity().addData("recipients", new ArrayList<>(header.getRecipients().getTargetNames()));
    if (header.getDeviceFilter() != null) {
      // A filter that selects no device name lets no device through: the runner keeps "NONE" as such a filter
      List<String> names = header.getDeviceFilter().getSelectedDeviceNames();
      event.getEventMetadata().setDeviceNameFilter(new Gson().toJson(names.isEmpty() ? List.of("NONE") : names));
    }
    // propertyValues must not be null. Anything that is not a number value is cast to
    // TextPropertyValue. Example: number Count 5 gives xAppProp_Count = "5". Text Title in en and
    // fr gives xAppProp_Lang_Title#en and xAppProp_Lang_Title#fr. A text with no translations adds
    // nothing.
    for (PropertyValue value : propertyValues) {
      String name = value.getProperty().getName();
      if (value instanceof NumberPropertyValue) {
        event.getEventCommodity().addData("xAppProp_" + name, String.valueOf(((NumberPropertyValue) value).getValue()));
      } else {
        for (Translation translation : ((TextPropertyValue) value).getTranslations()) {
          event.getEventCommodity().addData("xAppProp_Lang_" + name + "#" + translation.getLanguageCode(),
              translation.getValue());
        }
      }
    }
    // Tokens are added after the property data; null means no tokens.
    if (eventTokens != null) {
      for (Map.Entry<String, String> token : eventTokens.entrySet()) {
        event.getEventCommodity().addData(token.getKey(), token.getValue());
      }
    }
    // Queued only once all data is on the event. The same instance is returned.
    notificationService.injectEventMessage(event);
    return event;
  }
}
