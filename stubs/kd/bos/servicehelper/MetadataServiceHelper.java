/* Stand-in for the host platform (see README). */
package kd.bos.servicehelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;

/**
 * Entity metadata from the schema file "&lt;number&gt;.schema" on the class path, one entity a line:
 * "&lt;bill|basedata|entry&gt; &lt;name&gt; [&lt;parent entry&gt;]: &lt;field keys&gt;", the main entity first.
 */
public class MetadataServiceHelper {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    /** The entity's metadata, or null when no schema names it. */
    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, MetadataServiceHelper::readSchema);
    }

    private static MainEntityType readSchema(String number) {
        // This stub reads metadata from class-path files, unlike the platform, which loads
        // published entity metadata from its own store.
        InputStream in = MetadataServiceHelper.class.getResourceAsStream("/" + number + ".schema");
        if (null == in) {
            return null;
        }
        MainEntityType mainType = null;
        for (String line : new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().toArray(String[]::new)) {
            String[] parts = line.split(":", 2);
            if (line.startsWith("#") || parts.length < 2) {
                continue;
            }
            String[] head = parts[0].trim().split("\\s+");
            EntityType type;
            if (null == mainType) {
                type = mainType = "basedata".equals(head[0]) ? new BasedataEntityType(head[1]) : new MainEntityType(head[1]);
            } else {
                EntityType parent = head.length > 2 ? mainType.getAllEntities().get(head[2]) : null;
                type = parent instanceof EntryType ? new SubEntryType(head[1], (EntryType) parent) : new EntryType(head[1], mainType);
                mainType.getAllEntities().put(head[1], type);
            }
            for (String field : parts[1].trim().split("\\s+")) {
                type.getProperties().put(field, new DynamicProperty(type));
            }
        }
        return mainType;
    }
}
