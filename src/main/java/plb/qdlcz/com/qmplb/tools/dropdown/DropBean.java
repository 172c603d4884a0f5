package plb.qdlcz.com.qmplb.tools.dropdown;

/**
 * One dropdown entry: the label shown and the type value the caller sends for it.
 */
public class DropBean {
    private String name;
    private String type;

    public DropBean(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
