/*
 * Data holder that adds slot, shape, rank and cost fields to BaseRecord.
 */
package unnamed;

public final class DataRecord extends BaseRecord {

    public int slot;
    public String shape;
    public int rank;
    public int cost;

    public DataRecord() {
    }
}
