/*
 * Runs one boss enemy: update advances a state machine of walking, dropping to the ground, rising,
 * winding up and defeat, then drains queued damage in chunks, while paint draws the health bar,
 * the attack or defeat animation and the hit effect. The two methods share timer, exploding and
 * dead. State 3 in update counts to 20 and sets exploding. Paint then plays deathSprite, hurts an
 * overlapping player on frame 1 and sets dead on the last frame. onHit turns and shoves the enemy,
 * and toggleFacing resets timer, so a turn restarts whatever count the current state keeps.
 */
package unnamed;

import J2ME.Entity;
import javax.microedition.lcdui.Graphics;

/**
 * Boss-type enemy with a health bar and an attack animation.
 *
 * The enemy uses a small finite-state machine:
 *  - 0: walk in the current direction; after 30 ticks switch to state 1
 *  - 1: drop to the ground; on contact with the player choose state 3 or 2
 *  - 2: rise back up
 *  - 3: wind-up before the attack animation
 *  - 4: fall and drift sideways
 *  - 5: defeat animation
 */
public final class ChaseLevel extends Entity
{
	/**
	 * Full health of 300 gives the bar in paint its full 49 px width.
	 */
	public ChaseLevel(){
		this.health = 300;
		this.maxHealth = 300;
	}
	/**
	 * Selects the branch of update's switch; only 0 to 5 do anything.
	 */
	private int state;
	private boolean showAttack;
	/**
	 * Effect kind from the last onHit call, passed to drawHitEffect in paint.
	 */
	private int attackType;
	/**
	 * Shared by the attack animation and the state 5 defeat animation, and must be assigned before
	 * paint reaches either.
	 */
	public Sprite deathSprite;
	/**
	 * True from tick 20 of state 3 until the attack animation's last frame; while true, paint
	 * draws deathSprite in place of the body.
	 */
	private boolean exploding;

    /**
     * Per-frame logic, implemented as a single switch-state machine.
     *
     * @param scrollX camera scroll X offset used for culling
     * @param scrollY camera scroll Y offset used while rising
     * @param busy  when set, touching the player does not start the attack
     */
    public final void update(int scrollX, int scrollY, boolean busy){
	    switch(this.state)
        {
            case 0: //移动中
                    this.sprite.setAction(0);
                       	
                // timer > 30 makes the walk last 31 ticks, but toggleFacing resets timer, so each
                // turn at a wall starts the count again.
                this.timer++;
                if(this.timer > 30)
                {
                    state = 1;
                    timer = 0;
                }
                // An enemy more than 20 px left of the view, or past x 196 relative to scrollX,
                // still counts toward the drop but does not move.
                if(posX - scrollX < -20 || posX - scrollX > 196)
                    break;
                switch(facing)
                {
                default:
                    break;
    
                case 2: // '\002'
                    // Facing 2 walks toward smaller x, at 2 px per tick in phase 0 and 6
                    // otherwise; the 20 px margin keeps it off the map edge.
                    if(posX > 20)
                    {
                        if(phase == 0)
                            posX -= 2;
                        else
                            posX -= 6;
                        // Slot 0 of sampleTiles is tested when moving left and slot 1 when moving
                        // right; a nonzero value turns the enemy around.
                        if(GameController.instance.stageScreen.sampleTiles(posX, posY)[0] != 0)
                            toggleFacing();
                        break;
                    } else
                    {
                        toggleFacing();
                        break;
                    }

                case 3: // '\003'
                    if(posX < Config.mapWidth - 20)
                    {
                        if(phase == 0)
                            posX += 2;
                        else
                            posX += 6;
                        if(GameController.instance.stageScreen.sampleTiles(posX, posY)[1] != 0)
                            toggleFacing();
                        break;
                    } else
                    {
                        toggleFacing();
                        break;
                    }
                }
                break;
            case 1: //落到地面
                // Falls at most 4 px per tick while slot 2 under the enemy is 0. Once grounded,
                // the remaining iterations test the 60x30 area above the enemy against a 40x40 box
                // around the player. Landing by the player leads to state 3 unless busy, and
                // anything else leads to state 2. If the ground is not reached within 4 px, state
                // stays 1 for the next tick.
                for(int i = 0; i < 4; i++)
                    if(GameController.instance.stageScreen.sampleTiles(posX, posY)[2] == 0)
                        posY++;
                    else
                       if(overlapsRect(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameController.instance.gameLogic.player.sprite.getX()-20,GameController.instance.gameLogic.player.sprite.getY()-40, 40, 40)){ //如果碰到玩家
                       	   if(!busy)
                            {
                                // Phase 1 makes the next walk 6 px per tick.
                                state = 3;
                                phase = 1; //攻击
                           }else{
                                state = 2; //上升，开始移动
                                phase = 0;
                           }
                            timer = 0;
                      }else{
                            state = 2; //上升，开始移动
                            phase = 0;
                        }
                break;
            case 2: //上升，开始移动
                // Climbs up to 4 px per tick until the enemy is within 80 px of scrollY, then
                // walks again in state 0 at the phase set before.
                for(int i = 0; i < 4; i++)
                    if(posY - scrollY > 80)
                        posY--;
                    else
                        state = 0;

                break;
            // State 3 is never left here; paint ends it by setting dead to 1 when the attack
            // animation reaches its last frame.
            case 3:
				this.timer ++;
				// Only the exact value 20 fires, so the explosion starts on the 20th tick of the
				// wind-up.
				if (this.timer == 20){
					this.exploding = true;
				}
                break;
            case 4:
               
                // On landing, a defeated enemy goes to the defeat animation and any other goes
                // back to rising.
                if(GameController.instance.stageScreen.sampleTiles(posX, posY)[2] != 0)
                {
                	if(health <=0){
    	            	state = 5;
    	            	timer =0;
    	            	break;
    	    		}
	                state = 2; //上升
                    break;
                }
                //下落中,每帧最多下落8
                for(int i = 0; i < 8; i++)
                    if(GameController.instance.stageScreen.sampleTiles(posX, posY)[2] == 0)
                        posY++;

                // Sideways drift is skipped while slot 0 or 1 reports a wall; the 2 px step keeps
                // the same 20 px margins as walking.
                if(GameController.instance.stageScreen.sampleTiles(posX, posY)[0] != 0 || GameController.instance.stageScreen.sampleTiles(posX, posY)[1] != 0)
                    break;
                if(facing == 2) //向右移动的精灵
                {
                    if(posX < Config.mapWidth - 20)
                        posX += 2;
                } else
                if(posX > 20)
                    posX -= 2;
                break;
            case 5: //被击败动画,消失
            	// Counting only when timer is 0, and only below enemyTotal, credits one kill per
            	// entry into state 5 even though the state lasts 15 ticks.
            	if(timer == 0){
            		if(GameController.instance.gameLogic.enemiesKilled < GameController.instance.gameLogic.enemyTotal){
            			GameController.instance.gameLogic.enemiesKilled++;
            		}   
            	}
                timer++;
                // dead is set to 1 on the 15th tick of state 5.
                if(timer > 14) {
                	dead = 1;
	        	}
                break;
            default:
                break;
        }
	    // apply pending damage in chunks
	    if(this.pendingDamage > 0){
			// When the whole queue would be lethal it is dropped, health is set to exactly 0 and
			// the player gets 120 exp; health 15 with 35 pending ends at 0 this tick.
			if(this.health > 0 && this.health - this.pendingDamage <= 0 ){
				this.pendingDamage = 0;
		    	this.health = 0;
		    	GameController.instance.gameLogic.player.exp+=120;  
	    	}
	    	// Otherwise damage comes off gradually: under 10 all at once, 10 to 20 in steps of 10,
	    	// above 20 in steps of 20, so 35 pending takes 20, then 10, then 5 over three ticks. A
	    	// chunk never exceeds the queue, so this path cannot take positive health below 1.
	    	if(this.pendingDamage < 10){
	    		this.health -= this.pendingDamage;
	    		this.pendingDamage = 0;
	    	}else{
	    		if(this.pendingDamage > 20){
	    			this.pendingDamage -= 20;
	    			this.health -= 20;
	    		}else{
		    		this.pendingDamage -= 10;
		    		this.health -= 10;
	    		}
	    	}
	    	// Entering state 5 with timer 0 makes the next update count the kill.
	    	if(this.health <= 0 && state != 5){
	    		this.timer = 0;
				state = 5;
	    	}
	    }
    }
    /**
     * Turns the enemy to match the player's direction and pushes it along.
     */
    public final void onHit(int pushX, int pushY, boolean hit, int type)
    {
        // showAttack is private and only set here, so once true the hit effect keeps being drawn in
        // paint.
        if(hit)
        {
            showAttack = hit;
            GameController.instance.gameLogic.effectActive = true;
        }
        attackType = type;
        // Player facing 3 gives the enemy facing 2, and any other player facing gives 3.
        if(GameController.instance.gameLogic.player.facing == 3)
        {
            if(facing != 2)
                toggleFacing();
        } else
        if(facing != 3)
            toggleFacing();
        // Only the signs of pushX and pushY matter. Each shove is a fixed 3 px along the player's
        // facing, made only where slot 2 and the side slot are clear and the 20 px margin allows.
        if(pushX > 0)
        {
            if(GameController.instance.gameLogic.player.facing == 3)
            {
                if(GameController.instance.stageScreen.sampleTiles(posX, posY)[1] == 0 && GameController.instance.stageScreen.sampleTiles(posX, posY)[2] == 0 && posX < Config.mapWidth - 20)
                    posX += 3;
            } else
            if(GameController.instance.stageScreen.sampleTiles(posX, posY)[0] == 0 && GameController.instance.stageScreen.sampleTiles(posX, posY)[2] == 0 && posX > 20)
                posX -= 3;
        }
        if(pushY > 0)
            posY -= 3;
    }
	
	private void toggleFacing()
    {
        // Any facing other than 2 becomes 2.
        if(facing == 2)
            facing = 3;
        else
            facing = 2;
        // Restarts whichever count the current state keeps, such as the 31-tick walk in state 0 or
        // the 20-tick wind-up in state 3.
        timer = 0;
    }
    
    public final void idle(){
    }

    public final void paint(Graphics g)
    {
		
		// Nothing is drawn once dead is nonzero.
		if (this.dead == 0) {//if not dead.
        	if(health > 0){
				g.drawImage(GameController.instance.gameLogic.buttonImages[13], this.sprite.getX(), this.sprite.getY() - 45, 0x20 | 1);
				// Bar width scales to 49 px: health 150 of 300 gives 150*49/300 = 24 px.
				g.setColor(255, 240, 0);g.fillRect(this.sprite.getX() - 24, this.sprite.getY() - 45 - 7, health * 49/maxHealth, 3);
				// Max health and current health are drawn right-aligned on either side of icon 10,
				// 19 px above the bar.
				Config.drawNumberRightAligned(g,this.sprite.getX() + 7,this.sprite.getY() - 45 - 19,maxHealth);
				Config.drawNumberRightAligned(g,this.sprite.getX() - 2,this.sprite.getY() - 45 - 19,health);	
				g.drawImage(Config.iconImages[10],this.sprite.getX() - 1,this.sprite.getY() - 45 - 19,0x10 | 4);
			}
		if (this.exploding){
				this.deathSprite.paint(g,this.sprite.getX(),this.sprite.getY());	this.deathSprite.nextFrame();
				// Reaching the last frame ends the attack: dead is set and the stage screen is
				// told to show a 120 exp gain, while the rest of paint still runs this frame.
				if (this.deathSprite.getFrame() >= this.deathSprite.getFrameCount() -1){
					this.exploding = false;
					this.dead = 1;
                      GameController.instance.stageScreen.showExpText = true;
                    GameController.instance.stageScreen.gainedExp = 120;
				}
				// The attack hurts only while the animation is on frame 1, using the same boxes as
				// the landing test; player action 10 skips the 10 damage but still raises the hit
				// flags.
				if (this.deathSprite.getFrame() == 1){
					if(overlapsRect(this.sprite.getX() - 30, this.sprite.getY() - 30, 60, 30, GameController.instance.gameLogic.player.sprite.getX()-20,GameController.instance.gameLogic.player.sprite.getY()-40, 40, 40)){
						BattleScene.heroHit = true;
						BattleScene.hitEffectType = 1;
						GameController.instance.gameLogic.heroHitShown = true;
						if (GameController.instance.gameLogic.player.sprite.getAction() != 10) 
						 GameController.instance.gameLogic.player.hurt(10);
					}
				}else{
					BattleScene.heroHit = false;
				}
		}else{
				this.sprite.paint(g);
		}
		// The body sprite advances every frame, even while hidden behind the explosion.
		this.sprite.nextFrame();
		if(this.state == 5){
				// The defeat animation is drawn 45 px above the body, at the height of the health
				// bar.
				deathSprite.paint(g,this.sprite.getX(),this.sprite.getY() - 45);deathSprite.nextFrame();
		}else if(this.showAttack){
				// Effect direction is 1 when the enemy is left of the player's screenX, else 0.
				if (this.sprite.getX() < GameController.instance.gameLogic.player.screenX)
					GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20,1, attackType, false);
				else
					GameController.instance.gameLogic.drawHitEffect(g, this.sprite.getX(), this.sprite.getY() - 20,0, attackType, false);
		}
		}
    }
}
