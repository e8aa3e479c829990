/*
 * Four team kinds. Each carries a display name, returned by getFormattedName, and a separate web
 * name. toString still returns the raw constant name.
 */
package com.quabelor.domain.recipient;

import java.util.Arrays;
import java.util.Collection;

public enum TeamType {
	BASIC("Basic", "None"),
    EVENT_BASED_ROUND_ROBIN("Event Round Robin","Event-based"),	
    TIME_BASED_ROUND_ROBIN("Rotation","Schedule-based"),
    COVERAGE_BASED_ROTATION("Coverage Rotation","Shift-based");
	
	/**
	 * A fixed-size list over values() in declaration order. Arrays.asList rejects add and remove.
	 */
	public static final Collection<TeamType> TEAM_TYPES = Arrays.asList(TeamType.values());
	
	private final String displayName;
	private final String webName;
    
    @Override
    public String toString() {
        return getName();
    }
    /**
     * Gets the name of the team type
     *
     * @return String type
     */
    public String getName() {
        return name();
    }
    
    /**
     * For example, TIME_BASED_ROUND_ROBIN stores "Rotation" as its display name and
     * "Schedule-based" as its web name.
     */
    TeamType(String displayName, String webName){
    	this.displayName = displayName;
    	this.webName = webName;
    }

    public String getWebName(){
    	return webName;
    }
    
    public String getFormattedName() {
    	return displayName;
    }
}
