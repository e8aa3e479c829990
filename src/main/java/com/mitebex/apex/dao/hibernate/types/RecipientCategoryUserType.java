package com.mitebex.apex.dao.hibernate.types;

import com.quabelor.domain.recipient.RecipientCategory;

/**
 * Maps a recipient category to its name in a text column.
 */
public class RecipientCategoryUserType extends EnumNameUserType<RecipientCategory> {

    public RecipientCategoryUserType() {
        // An unknown name in the column throws, as in EnumNameUserType.
        super(RecipientCategory.class);
    }
}
