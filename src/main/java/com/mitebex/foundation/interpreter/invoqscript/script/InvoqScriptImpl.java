package com.mitebex.foundation.interpreter.invoqscript.script;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToExecuteScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.parser.ScriptPreparser;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForBlock;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForJump;
import com.mitebex.foundation.utility.StringUtility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 Base script object for the interpreter. this class contain the logic for verifying and parsing invoqScript
 */
public class InvoqScriptImpl extends FoundationObject implements InvoqScript {
    /**
     * Run level used when the identification element has no runlevel attribute.
     */
    private final static int DEFAULT_RUN_LEVEL = 0;
    private String scriptId;
    private String version;
    private String category;
    private String name;
    private String description;
    private int runLevel = DEFAULT_RUN_LEVEL;
    private boolean initialized;
    private List<String> executionScript = new ArrayList<String>();
    private List<String> importedClasses = new ArrayList<String>();
    private ScriptLinesForBlock scriptLinesForBlock;
    private ScriptLinesForJump scriptLinesForJump;
    private String packageName;

    /**
     * init, parse and verify the XML program content.
     *
     * @param xmlString - invoqScript program in XML format
     * @throws FailedToParseScriptDocumentException if script parsing fails
     * @throws InvalidScriptDocumentException if invalid script document is detected
     */
    @Override
    public void initialize(String xmlString) throws FailedToParseScriptDocumentException, InvalidScriptDocumentException {
        // A script can be loaded only once, whichever of initialize or the two setScript overloads
        // is called first; a second call throws before any field is touched.
        if (isInitialized()) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_SET_TWICE_ERROR));
        }
        ScriptDocument doc = new ScriptDocument();
        doc.setContent(xmlString);
        // Identification data is copied before preparse, because preparse reads the script lines,
        // the imports and the name set here.
        extractDocData(doc);
        //do pre-parse
        preparse();
        // The flag is set only after the document parsed and preparse succeeded, so a failed load
        // leaves the object uninitialized.
        setInitialized(true);
    }

    /**
     * set invoqScript in a XML version based on the FileReader object passed in.
     *
     * @param fileReader FileReader object for XML content
     * @throws FailedToParseScriptDocumentException if XML file cannot be read
     * @throws InvalidScriptDocumentException if invalid script document is detected
     */
    @Override
    public void setScript(FileReader fileReader) throws FailedToParseScriptDocumentException, InvalidScriptDocumentException {
        // Read in 4096-char chunks; only the first len chars of each read are appended, so a short
        // final read adds no stale data.
        char[] buffer = new char[4096];
        int len;
        StringBuilder xmlString = new StringBuilder();
        if (isInitialized()) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_SET_TWICE_ERROR));
        }
        try {
            while ((len = fileReader.read(buffer)) != -1) {
                xmlString.append(buffer, 0, len);
            }
        } catch (IOException ex) {
            // Read failures are reported as a document parse failure, so callers handle a single
            // exception type.
            throw new FailedToParseScriptDocumentException(logString(LogMessages.SCRIPT_FAIL_TO_READ_ERROR, ex.toString()));
        }
        ScriptDocument doc = new ScriptDocument();
        doc.setContent(xmlString.toString());
        extractDocData(doc);
        //do pre-parse
        preparse();
        setInitialized(true);
    }

    /**
     * set invoqScript in a XML version base on the BufferedInputStream object passed in.
     *
     * @param fileReader BufferedInputStream object for XML content
     * @throws FailedToParseScriptDocumentException if XML file cannot be read 
     * @throws InvalidScriptDocumentException if invalid script document is detected
     */
    public void setScript(BufferedInputStream fileReader) throws FailedToParseScriptDocumentException, InvalidScriptDocumentException {
        StringBuilder xmlString = new StringBuilder();
        if (isInitialized()) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_SET_TWICE_ERROR));
        }
        try {
            String line;
            // The stream is decoded with the platform default charset, while ScriptDocument
            // re-encodes the string as UTF-8 before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileReader));
            while ((line = reader.readLine()) != null) {
                xmlString.append(line);
                // readLine strips line endings, so each line is rejoined with "\n"; the content
                // always ends with a newline, even if the stream did not.
                xmlString.append("\n");
            }
        } catch (IOException ex) {
            throw new FailedToParseScriptDocumentException(logString(LogMessages.SCRIPT_FAIL_TO_READ_ERROR, ex.toString()));
        }
        ScriptDocument doc = new ScriptDocument();
        doc.setContent(xmlString.toString());
        extractDocData(doc);
        //do pre-parse
        preparse();
        setInitialized(true);
    }

    /**
     * Required attributes are checked in order id, version, category, name, and the first missing
     * one decides the error. Keys are lowercase because getIdentifier lowercases attribute names.
     */
    private void extractDocData(ScriptDocument scriptDocument) throws InvalidScriptDocumentException {

        Hashtable<String, String> indentifier = scriptDocument.getIdentifier();
        if (!indentifier.containsKey("id")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_ID_ERROR));
        }
        setScriptId(indentifier.get("id"));

        if (!indentifier.containsKey("version")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_VERSION_ERROR));
        }
        // The package attribute is optional; when it is absent, getPackage returns null.
        this.packageName = indentifier.get("package");
        setVersion(indentifier.get("version"));

        if (!indentifier.containsKey("category")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_CATEGORY_ERROR));
        }
        setCategory(indentifier.get("category"));

        if (!indentifier.containsKey("name")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_NAME_ERROR));
        }
        setName(indentifier.get("name"));

        // The runlevel attribute is optional; if it is present but not an integer (for example
        // "high"), the document is rejected rather than left at the default.
        if (indentifier.containsKey("runlevel")) {
            try {
                setRunLevel(Integer.parseInt(indentifier.get("runlevel")));
            } catch (Exception ex) {
                throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_INVALID_RUNLEVEL_ERROR));
            }
        }

        setDescription(scriptDocument.getDescription());

        setImportedClasses(scriptDocument.getImportedClasses());

        setExecutionScript(scriptDocument.getScript());
        // A script element with only whitespace or markup can still split into zero lines; this
        // catches that case after the document-level text check.
        if (getExecutionScript().size() == 0) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_SCRIPT_ERROR));
        }

    }

    /**
     * a simple setter to set the Script Id.
     *
     * @param scriptId String object representing the unique Id for the script.
     */
    @Override
    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    /**
     * a simple getter to get the Script Id.
     *
     * @return String object representing unique Id for the script.
     */
    @Override
    public String getScriptId() {
        return scriptId;
    }

    /**
     * A simple setter to set the script version.
     *
     * @param version String object containing the version of the script.
     */
    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A simple getter to get the script version.
     * @return String object containing version of the script.
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * A simple setter to set the script category.
     *
     * @param category String object containing the category of the script.
     */
    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A simple getter to get the script category.
     *
     * @return String object containing category of the script.
     */
    @Override
    public String getCategory() {
        return category;
    }

    /**
     * A simple setter to set the script name.
     *
     * @param name - String object containing the name of the script.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A simple getter to get the script name.
     * @return  String name of the script.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * a simple setter to set the description of the script
     *
     * @param description - String object containing the description of the script.
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * a simple getter to get the description of the script.
     *
     * @return String object for script description,
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * get the invoqScript lines.
     *
     * @return List of String, one per script line
     */
    public List<String> getExecutionScript() {
        return executionScript;
    }

    /**
     * get the imported java classes
     *
     * @return List of String
     */
    public List<String> getImportedClasses() {
        return importedClasses;
    }

    private void setImportedClasses(List<String> importedClasses) {
        this.importedClasses = importedClasses;
    }

    /**
     * a simple setter to set the script execution.
     *
     * @param executionScript- List of String containing the execution instructions.
     */
    @Override
    public void setExecutionScript(List<String> executionScript) {
        this.executionScript = executionScript;
    }

    /**
     * A simple getter to get the script execution priority.
     *
     * @return Int for the script execution priority
     */
    @Override
    public int getRunLevel() {
        return runLevel;
    }

    /**
     * a simple setter to set the script execution priority
     *
     * @param runlevel int - Assign the priority level for the script.
     */
    @Override
    public void setRunLevel(int runlevel) {

        this.runLevel = runlevel;
    }

    /**
     * pre-parsing method to distinguish labels and block items
     */
    public void preparse() {
        ScriptPreparser scriptPreparser = new ScriptPreparser();
        List<String> lines = getExecutionScript();

        ScriptLinesForBlock blockLinesHolder = new ScriptLinesForBlock();
        ScriptLinesForJump jumpLinesHolder = new ScriptLinesForJump();
        // The jump holder is linked to the block holder before any line is added, so both see the
        // same block data.
        jumpLinesHolder.setBlockLines(blockLinesHolder);
       
        scriptPreparser.setImportedClasses(getImportedClasses());

        for (int i = 0; i < lines.size(); i++) {

            String line = lines.get(i);
            // Blank or whitespace-only lines are skipped but keep their place in the numbering.
            line = line.trim();
            if (!StringUtility.isEmptyString(line)) {
                try {

                    scriptPreparser.parseLine(line);

                    String action = scriptPreparser.getResultAction();
                    // A label records its evaluated name against its line number; every other
                    // non-empty action becomes a block function. Lines whose action is empty are
                    // recorded in neither table.
                    if (!StringUtility.isEmptyString(action) && action.equalsIgnoreCase("label")) {
                        jumpLinesHolder.addLabel(i + 1, scriptPreparser.getEvalVariable());
                    } else if (!StringUtility.isEmptyString(action)) {
                        blockLinesHolder.addScriptFunction(i + 1, scriptPreparser.getResultAction().trim());
                    }
                } catch (FailedToExecuteScriptException e) {
                    // Interpreter exceptions are rethrown unchanged so that their own messages are
                    // kept; only other failures are wrapped with the script name and the line.
                    throw e;
                } catch (FailedToParseScriptException e) {
                    throw e;
                } catch (Exception ex) {
                    int lineNumber = i + 1;
                    // The location has the form name:line, for example "myScript:12".
                    String location = getName() + ":" + lineNumber;
                    String msg = logString(LogMessages.INTER_EXECUTE_ERROR, line.trim(), ex.getMessage(), location);
                    throw new FailedToParseScriptException(msg);
                }
            }
        }
        
        // The holders are assigned only after every line parsed, so a failure leaves the previous
        // tables in place.
        this.scriptLinesForBlock = blockLinesHolder;
        this.scriptLinesForJump = jumpLinesHolder;

    }

    /**
     * get the parsed block lines holder.
     *
     * @return ScriptLinesForBlock - parsed block lines holder.
     */
    @Override
    public ScriptLinesForBlock getScriptLinesForBlock() {
        // Before a load completes, the tables are rebuilt from the current execution script on
        // every call.
        if (!this.isInitialized()) {
            preparse();
        }
        return scriptLinesForBlock;
    }

    /**
     * get the allocated label for the program.
     * @return ScriptLinesForJump - labels of the script.
     */
    @Override
    public ScriptLinesForJump getScriptLinesForJump() {
        if (!this.isInitialized()) {
            preparse();
        }
        return scriptLinesForJump;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public String getPackage() {
        return this.packageName;
    }
}
