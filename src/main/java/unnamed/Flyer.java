package unnamed;

/**
 * The tubianzhe mutant (map code 44). It fights like the clone soldier; applyFacing() turns every
 * animation of its sprite to the facing the scene gave it.
 */
public final class Flyer extends MonsterSprite {
    public final void applyFacing() {
        for (int i = 0; i < this.sprite.getActionCount(); i++) {
            this.sprite.setAction(i);
            this.sprite.setTransform(this.facing == 3 ? 2 : 0);
        }
    }
}
