/* Stand-in for the host platform (see README). */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType extends EntityType {

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name, null);
    }

    /** Every entry and sub-entry by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
