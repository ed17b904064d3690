package unnamed;

/**
 * Task record, read from block 2 of /all.map. reward is "kind,id,count" (kind -1 none,
 * 0 money, 1 item); nameImage is the task's name image, stars its star count.
 */
public final class Action {

    public int id;
    public String name;
    public String description;
    public String reward;
    public int nameImage;
    public int stars;
    public int chapter;
}
