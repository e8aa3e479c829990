package com.quabelor.reb.client.user;

/**
 * What the viewer may do to one person of a list: view or edit, delete, and whether the viewer
 * supervises the person.
 */
public class PersonPermissionDetailsDTO {

    /**
     * All three flags start false, so a permission never set reads as not granted and the viewer
     * as not supervising.
     */
    private boolean hasViewOrEditPermission;
    private boolean hasDeletePermission;
    private boolean supervisor;

    public void setHasViewOrEditPermission(boolean hasViewOrEditPermission) {
        this.hasViewOrEditPermission = hasViewOrEditPermission;
    }

    public void setHasDeletePermission(boolean hasDeletePermission) {
        this.hasDeletePermission = hasDeletePermission;
    }

    public void setSupervisor(boolean supervisor) {
        this.supervisor = supervisor;
    }
}
