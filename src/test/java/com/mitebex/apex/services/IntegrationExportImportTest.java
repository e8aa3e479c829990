/*
 * Round-trips an event domain through IntegrationExportHelper and IntegrationImportHelper and
 * checks the imported copy field by field. The constant and script services are in-memory
 * anonymous classes whose two lists hold state for both export and import: the export reads
 * constants from one list, and the import writes constants and checks package names against them.
 * The subscription service is a dynamic proxy that hands the import one prepared domain, which the
 * assertions then read. The exported XML goes to a temp file that validation and import each open
 * separately. A second test feeds a file of another format version and expects validation to
 * refuse it with a message key.
 */
package com.mitebex.apex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;
import com.mitebex.apex.model.EventDomainConstantImpl;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.apex.services.view.BusinessScriptService;
import com.mitebex.apex.services.view.EventDomainConstantService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.VersionInformation;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntegrationExportImportTest {

    @TempDir
    Path dir;

    /**
     * Backs the constant service: the export reads it, the test clears it before import, and the
     * import's saves land back in it.
     */
    private final List<EventDomainConstant> constants = new ArrayList<>();
    /**
     * Package names counted as in use by the script service; any package saved here makes its name
     * taken.
     */
    private final List<ScriptPackage> savedPackages = new ArrayList<>();

    private final EventDomainConstantService constantService = new EventDomainConstantService() {
        // Returns a copy, so a caller that changes the returned list leaves this list untouched.
        public List<EventDomainConstant> getEventDomainConstantsByEventDomain(EventDomain eventDomain) {
            return new ArrayList<>(constants);
        }

        public EventDomainConstant createEventDomainConstant() {
            return new EventDomainConstantImpl();
        }

        public void saveOrUpdateEventDomainConstant(EventDomainConstant constant) {
            constants.add(constant);
        }
    };

    private final BusinessScriptService scriptService = new BusinessScriptService() {
        public boolean isScriptPackageNameInUse(String organizationName, String name) {
            // The organization name is ignored; a name is in use if any saved package has it.
            return savedPackages.stream().anyMatch(p -> p.getName().equals(name));
        }

        public void saveOrUpdate(ScriptPackage scriptPackage) {
            savedPackages.add(scriptPackage);
        }
    };

    @Test
    void anExportValidatesAgainstTheSchemaAndReimports() throws Exception {
        EventDomainImpl domain = new EventDomainImpl();
        domain.setName("Outage");
        domain.setDescription("Outage alerts");
        // Surrounding spaces are kept on export, and the import is expected to yield "2.3"
        // trimmed.
        domain.setIntegrationVersion(" 2.3 ");
        EventDomainConstant constant = constantService.createEventDomainConstant();
        constant.setName("url");
        constant.setDescription("where");
        // The ?, = and & characters must survive XML escaping on the way out and back.
        constant.setValue("http://localhost/x?a=1&b=2");
        constants.add(constant);
        ResponseConfiguration accept = new ResponseConfiguration();
        accept.setShortText("ACK");
        accept.setFullText("Acknowledge");
        accept.setDigit(1);
        accept.setContribution(Contribution.POSITIVE);
        domain.getResponseConfigurations().add(accept);
        PredicateImpl text = new PredicateImpl();
        text.setName("host");
        text.setRankingNumber(1);
        text.setRequired(true);
        text.setValidateRegularExpression("[a-z]+");
        PredicateImpl list = new PredicateImpl();
        list.setName("severity");
        list.setRankingNumber(2);
        list.setImportant(true);
        list.setType(CustomType.LIST);
        list.addValue("low");
        list.addValue("high");
        // Added in the reverse of their ranking numbers; after import the assertions expect host
        // (ranking 1) at index 0 and severity (ranking 2) at index 1.
        domain.addPredicate(list);
        domain.addPredicate(text);
        ScriptPackageImpl scriptPackage = new ScriptPackageImpl();
        scriptPackage.setName("outage");
        scriptPackage.setDescription("scripts");
        ScriptPackageVersionImpl version = new ScriptPackageVersionImpl();
        version.setVersion("1.1");
        version.setRevision(42);
        version.setNotes("first");
        version.setScriptPackage(scriptPackage);
        version.setStatus(ScriptPackageVersionStatus.PRODUCTION);
        ScriptImpl script = new ScriptImpl();
        script.setName("handler");
        script.setType(ScriptType.HANDLER);
        // Holds <, && and braces, which must come back from the XML byte for byte.
        script.setCode("if (a < b && c) { send(); }");
        version.addScript(script);
        scriptPackage.getVersions().add(version);
        domain.setScriptPackage(scriptPackage);

        String xml = new IntegrationExportHelper(domain, constantService, new VersionInformation()).export();
        Path file = dir.resolve("export.xml");
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));

        Organization organization = new Organization();
        organization.setName("Acme");
        // Marks "outage" as in use before the import, so the imported package is expected under
        // the name "outage (1)".
        savedPackages.add(scriptPackage);
        // Emptied so that the only constant read afterwards is the one the import saved.
        constants.clear();
        EventDomainImpl imported = new EventDomainImpl();
        // the import only creates the event domain
        SubscriptionService subscriptions = (SubscriptionService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SubscriptionService.class}, (proxy, method, args) -> {
                    // Every call on the proxy, whatever the method, takes its first argument as
                    // the name and returns the same prepared domain, so the import's results all
                    // land in imported.
                    imported.setName((String) args[0]);
                    return imported;
                });
        IntegrationImportHelper importer = new IntegrationImportHelper(subscriptions, scriptService, organization,
                constantService);
        // Validation and import each get their own stream over the file, so neither reads a stream
        // the other has used.
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            importer.validateIntegration(in);
        }
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            importer.importIntegration(in);
        }

        assertEquals("Outage", imported.getName());
        assertEquals("Outage alerts", imported.getDescription());
        assertEquals("2.3", imported.getIntegrationVersion());
        assertEquals("http://localhost/x?a=1&b=2", constants.get(0).getValue());
        ResponseConfiguration response = imported.getResponseConfigurations().iterator().next();
        assertEquals("Acknowledge", response.getFullText());
        assertEquals(Contribution.POSITIVE, response.getContribution());
        List<Predicate> predicates = new ArrayList<>(imported.getPredicates());
        assertEquals("[a-z]+", predicates.get(0).getValidateRegularExpression());
        assertEquals(List.of("low", "high"), predicates.get(1).getValues());
        assertEquals(true, predicates.get(1).isImportant());
        ScriptPackageVersion importedVersion = imported.getProductionScriptPackageVersion();
        // The suffix follows from "outage" being taken in savedPackages.
        assertEquals("outage (1)", imported.getScriptPackageName());
        // The revision 42 set before export must come through unchanged.
        assertEquals(42, importedVersion.getRevision());
        Script importedScript = importedVersion.getScripts().iterator().next();
        assertEquals(ScriptType.HANDLER, importedScript.getType());
        assertEquals("if (a < b && c) { send(); }", importedScript.getCode());
    }

    @Test
    void aFileOfAnotherFormatVersionIsRefused() throws Exception {
        Path file = dir.resolve("old.xml");
        // A minimal document in the integration namespace with only a FileFormatVersion of 2.0.
        Files.write(file, ("<Integration xmlns=\"" + IntegrationExportHelper.NAMESPACE_URI_INTEGRATION
                + "\"><FileFormatVersion>2.0</FileFormatVersion></Integration>").getBytes(StandardCharsets.UTF_8));
        // No subscription service is given, since the file is refused during validation, before
        // any domain would be created.
        IntegrationImportHelper importer = new IntegrationImportHelper(null, scriptService, new Organization(),
                constantService);
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            ImportValidationException refused = assertThrows(ImportValidationException.class,
                    () -> importer.validateIntegration(in));
            // The refusal is identified by its user message key, not by text.
            assertEquals("integration.invalid.import_file_version_not_supported", refused.getUserMessageKey());
        }
    }
}
