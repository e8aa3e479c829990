package com.mitebex.apex.model.resource;

/** The types of resource set: images, and the phrase recordings of each voice language. */
public enum ResourceSetType {
    /**
     * IMAGE holds no recordings, so its voice language is null; every other constant names one.
     */
    IMAGE(null),
    ENGLISH("English"),
    FRENCH("French"),
    GERMAN("German"),
    SPANISH("Spanish"),
    ITALIAN("Italian"),
    PORTUGUESE("Portuguese"),
    DUTCH("Dutch"),
    JAPANESE("Japanese"),
    CHINESE("Chinese"),
    KOREAN("Korean");

    private final String voiceLanguage;

    ResourceSetType(String voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }

    /** The voice language of the recordings, or null for a set that holds none. */
    public String getVoiceLanguage() {
        return voiceLanguage;
    }
}
