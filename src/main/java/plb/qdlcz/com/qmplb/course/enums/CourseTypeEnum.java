/*
 * Defines three course types, each carrying a display label, and a lookup that maps a constant's
 * name back to its constant through a map filled once when the enum loads.
 */
package plb.qdlcz.com.qmplb.course.enums;

import java.util.HashMap;
import java.util.Map;

public enum CourseTypeEnum {
    ONE("一对一"), TWO("一对二"), GROUP("团课");
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    CourseTypeEnum(String name) {

        this.name = name;
    }

    private final static Map<String, CourseTypeEnum> MAP = new HashMap<>();

    static {
        CourseTypeEnum[] ctes = CourseTypeEnum.values();
        for (CourseTypeEnum _enum : ctes) {
            MAP.put(_enum.toString(), _enum);
        }
    }

    /**
     * Keys are constant names from toString, such as "GROUP", not the labels; an unknown or null
     * key returns null.
     */
    public static CourseTypeEnum getContent(String key) {
        return MAP.get(key);
    }
}
