package unnamed;

/**
 * Task record, read from block 2 of /all.map. code is the reward "kind,id,count" (kind -1 none,
 * 0 money, 1 item); cost is the task's name image, power its star count.
 */
public final class Action {

    public int id;
    public String name;
    public String description;
    public String code;
    public int cost;
    public int power;
    public int cooldown;
}
