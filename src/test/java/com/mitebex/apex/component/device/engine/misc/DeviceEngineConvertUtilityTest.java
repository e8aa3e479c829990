/*
 * Checks the timestamp formats and PIN trimming of DeviceEngineConvertUtility. Both timestamp
 * strings are expected in UTC, and a PIN longer than the provider's maximum keeps its trailing
 * digits.
 */
package com.mitebex.apex.component.device.engine.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitebex.apex.model.engines.providers.PagerServiceProvider;
import java.util.Date;
import org.junit.jupiter.api.Test;

class DeviceEngineConvertUtilityTest {

    @Test
    void timestampsAreWrittenInUtc() {
        // 1977-06-30 11:08:02 UTC
        long utc = 236516882000L;
        assertEquals("1977-06-30T11:08:02", DeviceEngineConvertUtility.convert2WctpTimestampString(new Date(utc)));
        assertEquals("Thu, 30 Jun 1977 11:08:02 GMT", DeviceEngineConvertUtility.convert2Rfc1123TimestampString(new Date(utc)));
        // A null date yields an empty string rather than an exception.
        assertEquals("", DeviceEngineConvertUtility.convert2Rfc1123TimestampString(null));
    }

    @Test
    void pinsLongerThanTheProviderTakesKeepTheirLastDigits() {
        PagerServiceProvider provider = new PagerServiceProvider();
        provider.setMaxPINLength(7);
        // Ten digits under a limit of seven keep the last seven, dropping 555.
        assertEquals("1234567", DeviceEngineConvertUtility.convertPIN("5551234567", provider));
        assertEquals("12345", DeviceEngineConvertUtility.convertPIN("12345", provider));
        // For an e-mail PIN, only the part before @ is trimmed.
        assertEquals("1234567@pager.example", DeviceEngineConvertUtility.convertEmailPIN("5551234567@pager.example", provider));
        // A local part with letters in it is expected back unchanged.
        assertEquals("pager5551234567@x", DeviceEngineConvertUtility.convertEmailPIN("pager5551234567@x", provider));
        // A provider with no maximum set leaves the PIN whole.
        assertEquals("5551234567", DeviceEngineConvertUtility.convertPIN("5551234567", new PagerServiceProvider()));
    }
}
