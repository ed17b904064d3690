package unnamed;

/**
 * Item record fields shared with DataRecord, read from block 1 of /all.map.
 */
public class BaseRecord {

    public int id;
    public int iconIndex;
    public String name;
    public String description;
    public int kind;
}
