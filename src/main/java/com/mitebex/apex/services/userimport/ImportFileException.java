package com.mitebex.apex.services.userimport;

/** Marks a failure to read or store an import file, as opposed to a fault in its rows. */
public interface ImportFileException {
}
