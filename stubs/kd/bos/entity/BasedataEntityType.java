/* Stand-in for the host platform (see README). */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getNameProperty() {
        return "name";
    }
}
