package unnamed;

/**
 * The kongbufenzi soldier (map code 40). It patrols, attacks, takes hits and dies like the clone
 * soldier.
 */
public final class AirParticle extends MonsterSprite {
}
