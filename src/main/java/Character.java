/**
 * A sprite whose behaviour is chosen by team, with a per-state animation and movement selected by
 * facing. All instances share the static game.
 */
public class Character extends Sprite {
      public static GameEngine game;
      public boolean loaded = true;
      public boolean dead2 = false;
      public short timer = 0;
      public short delay = 0;
      public byte direction;
      public boolean alerted = false;
      
      /**
       * game is static, so only the first engine passed in is kept. Later engines are ignored.
       */
      public Character(GameEngine engine) {
            if(this.game == null) {
                  this.game = engine;
            }
      }
      
      /**
       * A sprite in state 23 is neither drawn nor updated. Several states end in 23.
       */
      public void draw() {
            if(this.facing != 23) {
                  GameSave.addSpriteFrames(this.frameIndex, this.animTimer, this.maxHp, this.hp, this.moveDir, this.dead, LevelData.frameIds[3]);
            }
      }
      
      /**
       * When animFrame runs past the end of the sequence it wraps to 0. With a nextState other
       * than -1, setState then clears moveDir and animFrame, and the increment below leaves
       * animFrame at 1. Example: a sequence of length 3 is read at 0, 1, 2, and the fourth call
       * wraps. Every sequence needs at least one entry, or the read at index 0 throws.
       */
      public void advanceFrame(int nextState, int nextAnim) {
            if(this.animFrame >= LevelData.frameSequences[this.frameIndex][this.animTimer].length) {
                  this.animFrame = 0;
                  this.moveDir = LevelData.frameSequences[this.frameIndex][this.animTimer][this.animFrame];
                  if(nextState != -1) {
                        this.setState(nextState, nextAnim);
                  }
            } 
            else {
                  this.moveDir = LevelData.frameSequences[this.frameIndex][this.animTimer][this.animFrame];
            } 
            ++this.animFrame;
      }
      
      /**
       * Bounds are refreshed from the current frame before the team check reads speed or stats. A
       * team outside 1 to 7 does nothing.
       */
      public void update() {
            if(this.facing != 23) {
                  this.updateBounds();
                  this.noop();
                  switch(this.team) {
                        case 1:
                              // The check can change facing, and the switch below then runs the
                              // new state's branch on the same frame.
                              this.checkAlert(this, GameEngine.player);
                              switch(this.facing) {
                                    case 0:
                                          this.animTimer = 0;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 7:
                                          this.animTimer = 2;
                                          this.move(0, 5);
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 21:
                                          this.animTimer = 4;
                                          // dead picks the horizontal direction: set means plus 2,
                                          // clear means minus 2.
                                          this.move(this.dead ? 2 : -2, 0);
                                          this.advanceFrame(35, 4);
                                          break;
                                    case 22:
                                          this.animTimer = 6;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 6);
                                          break;
                                    case 27:
                                          this.animTimer = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 35:
                                          this.animTimer = 5;
                                          this.advanceFrame(-1, 5);
                                          break;
                                    case 39:
                                          this.animTimer = 2;
                                          this.move(0, -5);
                                          this.advanceFrame(27, 3);
                                          break;
                                    case 40:
                                          this.animTimer = 1;
                                          this.move(0, -5);
                                          this.advanceFrame(39, 1);
                              } 
                              break;
                        case 2:
                              this.checkBump(this, GameEngine.player);
                              switch(this.facing) {
                                    case 0:
                                          this.animTimer = 0;
                                          this.advanceFrame(27, 1);
                                          break;
                                    case 21:
                                          this.animTimer = 2;
                                          this.advanceFrame(35, 2);
                                          break;
                                    case 22:
                                          this.animTimer = 4;
                                          this.move(0, 3);
                                          this.advanceFrame(23, 4);
                                          break;
                                    case 27:
                                          this.animTimer = 1;
                                          this.advanceFrame(48, 5);
                                          break;
                                    case 35:
                                          this.animTimer = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 48:
                                          this.animTimer = 5;
                                          this.advanceFrame(49, 6);
                                          break;
                                    case 49:
                                          this.animTimer = 6;
                                          this.advanceFrame(0, 0);
                              } 
                              break;
                        case 3:
                              this.checkSight(this, GameEngine.player);
                              switch(this.facing) {
                                    case 21:
                                          this.animTimer = 2;
                                          this.move(this.dead ? 2 : -2, 0);
                                          this.advanceFrame(35, 2);
                                          break;
                                    case 22:
                                          this.animTimer = 4;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 4);
                                          break;
                                    case 27:
                                          this.animTimer = 1;
                                          this.advanceFrame(-1, 1);
                                          break;
                                    case 35:
                                          this.animTimer = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 39:
                                          this.animTimer = 0;
                                          this.advanceFrame(-1, 0);
                              } 
                              break;
                        case 4:
                              this.checkChase(this, GameEngine.player);
                              switch(this.facing) {
                                    case 21:
                                          this.animTimer = 2;
                                          this.move(this.dead ? 2 : -2, 0);
                                          this.advanceFrame(35, 2);
                                          break;
                                    case 22:
                                          this.animTimer = 4;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 4);
                                          break;
                                    case 27:
                                          this.animTimer = 1;
                                          this.advanceFrame(-1, 1);
                                          break;
                                    case 35:
                                          this.animTimer = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 39:
                                          this.animTimer = 0;
                                          this.move(this.dead ? 4 : -4, 4);
                                          this.advanceFrame(-1, 0);
                              } 
                              break;
                        case 5:
                              this.checkPush(this, GameEngine.player);
                              switch(this.facing) {
                                    case 0:
                                          this.animTimer = 0;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 4:
                                          this.animTimer = 1;
                                          // In team 5 state 4, dead set means stepping left, the
                                          // same as the patrol in checkPush. In state 21, dead set
                                          // means stepping right.
                                          this.move(this.dead ? -4 : 4, 0);
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 21:
                                          this.animTimer = 2;
                                          this.move(this.dead ? 2 : -2, 0);
                                          this.advanceFrame(35, 3);
                                          break;
                                    case 22:
                                          this.animTimer = 4;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 2);
                                          break;
                                    case 26:
                                          this.animTimer = 1;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 35:
                                          this.animTimer = 3;
                                          // A zero move still runs the team 5 edge checks in move,
                                          // so the walk direction can flip without any step.
                                          this.move(0, 0);
                                          this.advanceFrame(-1, 0);
                              } 
                              break;
                        case 6:
                              this.checkAttack(this, GameEngine.player);
                              switch(this.facing) {
                                    case 0:
                                          this.animTimer = 0;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 7:
                                          this.animTimer = 2;
                                          this.advanceFrame(-1, 2);
                                          break;
                                    case 27:
                                          this.animTimer = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 38:
                                          this.animTimer = 1;
                                          this.advanceFrame(-1, 1);
                              } 
                              break;
                        case 7:
                              this.collideStrike(this, GameEngine.player);
                              switch(this.facing) {
                                    case 4:
                                          this.animTimer = 0;
                                          this.move(6, 0);
                                          this.advanceFrame(42, 0);
                                          break;
                                    case 21:
                                          this.animTimer = 3;
                                          this.advanceFrame(35, 3);
                                          break;
                                    case 22:
                                          this.animTimer = 4;
                                          this.move(0, -12);
                                          this.advanceFrame(46, 4);
                                          break;
                                    case 29:
                                          this.animTimer = 0;
                                          this.move(-6, -5);
                                          this.advanceFrame(44, 0);
                                          break;
                                    case 30:
                                          this.animTimer = 0;
                                          this.move(-6, 5);
                                          this.advanceFrame(45, 0);
                                          break;
                                    // No animTimer is set here, so the row from the state that led
                                    // into 35 is kept. The resume target depends on direction,
                                    // which only states 42 to 45 write. A direction outside 0 to 3
                                    // calls advanceFrame on no branch, so the frame never
                                    // advances.
                                    case 35:
                                          if(this.direction == 0) {
                                                this.advanceFrame(44, 1);
                                          }
                                          if(this.direction == 1) {
                                                this.advanceFrame(45, 1);
                                          }
                                          if(this.direction == 2) {
                                                this.advanceFrame(43, 1);
                                          }
                                          if(this.direction == 3) {
                                                this.advanceFrame(42, 1);
                                          }
                                          break;
                                    case 39:
                                          this.animTimer = 0;
                                          this.move(6, 0);
                                          this.advanceFrame(43, 0);
                                          break;
                                    case 42:
                                          this.animTimer = 1;
                                          this.advanceFrame(29, 0);
                                          // This is written after advanceFrame, so it stays set on
                                          // the frame the state switches away. State 35 can then
                                          // return to the strike state it interrupted. The loop
                                          // runs 4, 42, 29, 44, 39, 43, 30, 45 and back to 4.
                                          this.direction = 3;
                                          break;
                                    case 43:
                                          this.animTimer = 1;
                                          this.advanceFrame(30, 0);
                                          this.direction = 2;
                                          break;
                                    case 44:
                                          this.animTimer = 1;
                                          this.advanceFrame(39, 0);
                                          this.direction = 0;
                                          break;
                                    case 45:
                                          this.animTimer = 1;
                                          this.advanceFrame(4, 0);
                                          this.direction = 1;
                                          break;
                                    case 46:
                                          this.animTimer = 4;
                                          this.move(0, 24);
                                          this.advanceFrame(23, 4);
                                          // setState clears moveDir, so this runs on the frame
                                          // advanceFrame switches to state 23. It also runs on any
                                          // frame whose sequence entry is 0.
                                          if(this.moveDir == 0) {
                                                this.game.player.animDelay = 5;
                                                this.game.player.crouchTime = 5;
                                                GameCanvas audio = game.audio;
                                                audio.setState((byte)18);
                                          }   
                              }
                              break;
                  } 
            }
      }
      
      /**
       * Bounds are read again, because the caller may have just changed the frame. Teams 1, 2 and
       * 5 reverse at walls and ledges. Team 7 moves with no collision check.
       */
      public void move(int dx, int dy) {
            this.updateBounds();
            this.noop();
            switch(this.team) {
                  case 1:
                        switch(this.facing) {
                              case 7:
                                    if(!game.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {
                                          // Integer division truncates, so y snaps to a 24-pixel
                                          // row and then moves up 3. Example: hp 100 and dy 5 give
                                          // 105 / 24 = 4, so 4 * 24 - 3 = 93.
                                          this.hp = (short)((this.hp + dy) / 24 * 24 - 3);
                                          this.setState(0, 0);
                                          break;
                                    }
                                    // A hazard hit moves y to game.grabbedX and returns to
                                    // state 0.
                                    if(game.checkHazardHit(this.maxHp, this.hp, this.attackPower / 2, this.speed / 2)) {
                                          this.hp = game.grabbedX;
                                          this.maxHp += dx;
                                          this.setState(0, 0);
                                          break;
                                    }
                                    this.hp += dy;
                                    break;
                              case 27:
                              case 39:
                              case 40:
                                    this.hp += dy;
                                    // Turn around when the way ahead is blocked or there is no ground to stand on
                                    if(game.camera.isBlockedAt(this.maxHp + dx + (this.dead ? -10 : 10 + this.attackPower), this.hp + 2)) {
                                          this.dead = !this.dead;
                                    }
                                    else if(!game.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - 5)) {
                                          this.dead = !this.dead;
                                    }
                                    this.maxHp += dx;
                        }
                        break;
                  case 2:
                        switch(this.facing) {
                              case 21:
                              case 22:
                              case 27:
                                    this.hp += dy;
                                    if(game.camera.isBlockedAt(this.maxHp + dx + (this.dead ? -10 : 10 + this.attackPower), this.hp + 2)) {
                                          this.dead = !this.dead;
                                    }
                                    else if(!game.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - 5)) {
                                          this.dead = !this.dead;
                                    }
                                    this.maxHp += dx;
                        }
                        break;
                  case 4:
                        switch(this.facing) {
                        }
                        break;
                  case 5:
                        switch(this.facing) {
                              case 0:
                              case 4:
                              case 35:
                              case 21:
                                    if(game.camera.isBlockedAt(this.maxHp + dx + (this.dead ? -10 : 10 + this.attackPower), this.hp + 2)) {
                                          this.dead = !this.dead;
                                    }
                                    else if(!game.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - 5)) {
                                          this.dead = !this.dead;
                                    }
                                    this.maxHp += dx;
                                    break;
                              case 22:
                                    this.hp += dy;
                                    if(game.camera.isBlockedAt(this.maxHp + dx + (this.dead ? -10 : 10 + this.attackPower), this.hp + 2)) {
                                          this.dead = !this.dead;
                                    }
                                    else if(!game.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - 5)) {
                                          this.dead = !this.dead;
                                    }
                                    this.maxHp += dx;
                        }
                        break;
                  case 7:
                        switch(this.facing) {
                              case 4:
                              case 22:
                              case 29:
                              case 30:
                              case 39:
                              case 46:
                                    this.maxHp += dx;
                                    this.hp += dy;
                        } 
                        break;
            } 
      }
      
      public void setup(short[] data) {
            // This must run first, because loadTable matches rows on the team it sets.
            this.initFromData(data);
            this.loadTable(LevelData.tableData);
            switch(this.team) {
                  case 1:
                        // The starting state for each team; a team with no case here keeps its
                        // current facing.
                        this.facing = 0;
                        break;
                  case 2:
                        this.facing = 0;
                        break;
                  case 3:
                        this.facing = 39;
                        break;
                  case 4:
                        this.facing = 39;
                        break;
                  case 5:
                        this.facing = 0;
                        break;
                  case 6:
                        this.facing = 0;
                        break;
                  case 7:
                        this.facing = 29;
            } 
      }
      
      private final void initFromData(short[] data) {
            this.team = (byte)data[0];
            this.layer = (byte)data[1];
            // Column and row are converted to pixels on a 24-pixel grid. Example: column 5 gives x
            // 132, the cell centre, and row 3 gives y 96, the cell bottom. data[2] holds the row
            // and data[3] the column. data needs at least five entries.
            this.maxHp = (short)(data[3] * 24 + 12);
            this.hp = (short)(data[2] * 24 + 24);
            this.cooldown = data[4];
            // tileCol keeps the spawn x, which the patrols use as the centre of their range.
            this.tileCol = this.maxHp;
            this.tileRow = this.hp;
            this.frameIndex = (byte)data[0];
      }
      
      private final void loadTable(short[][] table) {
            for(int index = 0; index < table.length; ++index) {
                  // Every matching row overwrites the fields, so the last match wins. With no
                  // match, these fields keep whatever they held before.
                  if(this.team == table[index][0]) {
                        // dead is set only when column 1 is 0. The value in state becomes the
                        // patrol step in pixels.
                        this.dead = table[index][1] == 0;
                        this.level = table[index][2];
                        this.state = (byte)table[index][3];
                        this.experience = table[index][4];
                  } 
            this.loaded = false;
            } 
      }
      
      public void setState(int newFacing, int newAnimTimer) {
            // type is also the frame counter in checkAttack, so any state change restarts that
            // count.
            this.type = 0;
            this.animFrame = 0;
            this.moveDir = 0;
            // A negative value keeps the current animTimer.
            if(newAnimTimer >= 0) {
                  this.animTimer = newAnimTimer;
            } 
            this.facing = (byte)newFacing;
      }
      
      private void updateBounds() {
            short[] frame = GameSave.getFrameData(this.frameIndex, this.animTimer, this.moveDir);
            this.width = frame[0];
            this.height = frame[1];
            this.attackPower = frame[2];
            this.speed = frame[3];
            this.damage = (short)(-frame[4]);
            // With dead set, all three entries take the width. Otherwise they are offsets from the
            // negated frame[4]. Example: frame[4] -8 and attackPower 20 give 18, 28 and 8. Each
            // frame entry needs at least five values.
            this.stats[0] = (short)(this.dead ? this.width : this.damage + this.attackPower / 2);
            this.stats[1] = (short)(this.dead ? this.width : this.damage + this.attackPower);
            this.stats[2] = this.dead ? (short)this.width : (short)this.damage;
      }
      
      private void noop() {
      }
      
      private void collideStrike(Sprite self, Sprite target) {
            short selfX = self.maxHp;
            short selfY = self.hp;
            short targetX = target.maxHp;
            short targetY = target.hp;
            switch(this.facing) {
                  case 42:
                  case 43:
                  case 44:
                  case 45:
                        if(Math.abs(selfX - targetX) < 48 && Math.abs(selfY - targetY) < 48) {
                              // game.player is the same static field passed in as target. The hit
                              // pushes the target 24 pixels away along x. When both x values are
                              // equal there is no push and target.dead is unchanged.
                              game.player.setState(21, 20);
                              target.level -= 10;
                              if(target.maxHp < self.maxHp) {
                                    target.dead = false;
                                    target.maxHp -= 24;
                              } 
                              else if(target.maxHp > self.maxHp) {
                                    target.dead = true;
                                    target.maxHp += 24;
                              } 
                        } 
                        // This fires on every frame whose sequence entry is 6. Each such frame
                        // adds four diagonal projectiles at plus or minus 10.
                        if(this.moveDir == 6) {
                              game.addProjectile(this.maxHp, this.hp, 31, true, 10, 10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.maxHp, this.hp, 31, true, -10, -10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.maxHp, this.hp, 31, true, 10, -10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.maxHp, this.hp, 31, true, -10, 10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                        } 
            } 
      }
      
      private void checkAlert(Sprite self, Sprite target) {
            short selfX = self.maxHp;
            short selfY = self.hp;
            short targetX = target.maxHp;
            short targetY = target.hp;
            switch(self.facing) {
                  case 27:
                        if(this.moveDir == 2) {
                              game.addProjectile(this.maxHp, this.hp + 10, 24, true, 0, 5, (byte)5, (byte)5, (byte)0, (byte)2, (byte)0, GameEngine.playerBullets);
                        } 
                        // A target more than 75 pixels away in x sends this sprite into the
                        // falling state 7.
                        if(Math.abs(selfX - targetX) > 75) {
                              this.setState(7, 2);
                        } 
                        break;
                  case 0:
                        // speed comes from the current frame, so the vertical reach changes with
                        // the animation. Example: speed 40 allows a gap of less than 20.
                        if(Math.abs(selfX - targetX) < 72 && Math.abs(selfY - targetY) < self.speed / 2) {
                              this.setState(40, 1);
                        } 
                        break;
                  // checkAlert runs before the facing switch in update. State 40's own branch
                  // therefore runs only on the frame it was entered, and on the next update this
                  // moves it straight to 39.
                  case 40:
                        this.setState(39, 2);
            } 
      }
      
      private void checkSight(Sprite self, Sprite target) {
            short selfX = self.maxHp;
            short selfY = self.hp;
            short targetX = target.maxHp;
            short targetY = target.hp;
            switch(this.facing) {
                  case 39:
                        if(Math.abs(selfX - targetX) < 30 && Math.abs(selfY - targetY) < 70) {
                              this.setState(27, 1);
                        } 
                        break;
                  case 27:
                        // Two projectiles drop at x plus and minus 35 on frames whose entry is 3,
                        // unless the target is in state 15, 16, 17 or 21.
                        if(this.moveDir == 3 && target.facing != 21 && target.facing != 17 && target.facing != 15 && target.facing != 16) {
                              game.addProjectile(this.maxHp + 35, this.hp + 10, 23, true, 0, 5, (byte)3, (byte)3, (byte)0, (byte)0, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.maxHp - 35, this.hp + 10, 23, true, 0, 5, (byte)3, (byte)3, (byte)0, (byte)0, (byte)0, GameEngine.playerBullets);
                        } 
                        if(Math.abs(selfX - targetX) > 30 && Math.abs(selfY - targetY) < 70) {
                              this.setState(39, 0);
                        }   
            } 
      }
      
      private void checkAttack(Sprite self, Sprite target) {
            short selfX = self.maxHp;
            short selfY = self.hp;
            short targetX = target.maxHp;
            short targetY = target.hp;
            switch(this.facing) {
                  case 7:
                        // State 7 lasts one update and then returns to idle.
                        this.setState(0, 0);
                        break;
                  case 0:
                        if(Math.abs(selfX - targetX) < 72 && Math.abs(selfY - targetY) < self.speed / 2) {
                              // type counts only the frames spent in range and is not cleared on
                              // leaving range. Frames in range add up across visits until setState
                              // resets the count.
                              ++this.type;
                              if(this.type == 20) {
                                    this.type = 0;
                                    this.setState(38, 1);
                                    this.alerted = true;
                              } 
                        }
                        break;
                  case 27:
                        if(this.alerted && target.facing != 21 && target.facing != 15 && target.facing != 16) {
                              game.player.setState(21, 20);
                              // The target is always pushed 30 pixels toward smaller x, whichever
                              // side it is on. alerted is then cleared, so a single entry into
                              // state 38 leads to at most one hit.
                              target.maxHp -= 30;
                              target.level -= 10;
                              this.alerted = false;
                        } 
                        if(this.moveDir == 4) {
                              this.setState(7, 2);
                        } 
                        break;
                  case 38:
                        this.setState(27, 3);
            } 
      }
      
      private void checkBump(Sprite self, Sprite target) {
            short selfX = self.maxHp;
            short selfY = self.hp;
            short targetX = target.maxHp;
            short targetY = target.hp;
            switch(this.facing) {
                  case 21:
                        // The sprite faces by relative x: with self to the right, dead is cleared.
                        // With equal x, dead is set.
                        if(self.maxHp > target.maxHp) {
                              this.dead = false;
                        }
                        else {
                              this.dead = true;
                        } 
                        break;
                  case 0:
                  case 27:
                  case 48:
                  case 49:
                        // A target in state 15, 16, 17 or 21 is skipped. setState(21, 20) puts the
                        // player into 21, so one contact cannot hit again while the player stays
                        // in that state.
                        if(Math.abs(selfX - targetX) < 48 && Math.abs(selfY - targetY) < 24 && target.facing != 21 && target.facing != 17 && target.facing != 15 && target.facing != 16) {
                              game.player.setState(21, 20);
                              if(target.maxHp < self.maxHp) {
                                    target.dead = false;
                                    target.maxHp -= 24;
                              } 
                              else if(target.maxHp > self.maxHp) {
                                    target.dead = true;
                                    target.maxHp += 24;
                              } 
                              target.level -= 10;
                        }
                        break;
                  case 22:
                        if(self.maxHp > target.maxHp) {
                              this.dead = false;
                        }
                        else {
                              this.dead = true;
                        } 
            } 
      }
      
      private void checkPush(Sprite self, Sprite target) {
            short selfX = self.maxHp;
            short selfY = self.hp;
            short targetX = target.maxHp;
            short targetY = target.hp;
            switch(this.facing) {
                  case 0:
                        // dead is set opposite to the target's dead flag.
                        if(target.dead) {
                              self.dead = false;
                        } 
                        else {
                              self.dead = true;
                        }
                        if(Math.abs(selfX - targetX) < 72 && Math.abs(selfY - targetY) < 24) {
                              this.setState(4, 1);
                        } 
                        break;
                  case 26:
                        // The state goes straight back to 0, so state 26 applies its hit once. The
                        // push is 30 pixels away from self along x.
                        game.player.setState(21, 20);
                        this.setState(0, 0);
                        if(target.maxHp < self.maxHp) {
                              target.dead = false;
                              target.maxHp -= 30;
                        } 
                        else if(target.maxHp > self.maxHp) {
                              target.dead = true;
                              target.maxHp += 30;
                        }
                        target.level -= 10;
                        break;
                  case 4:
                        // Patrol back and forth within the range around the start column
                        if(self.dead) {
                              if(selfX < this.tileCol - this.cooldown) {
                                    self.dead = false;
                              } 
                              else {
                                    self.maxHp -= self.state;
                              } 
                        } 
                        else if(selfX > this.tileCol + this.cooldown) {
                              self.dead = true;
                        } 
                        else {
                              self.maxHp += self.state;
                        } 
                        if(Math.abs(selfX - targetX) < 24 && Math.abs(selfY - targetY) < 24 && target.facing != 21 && target.facing != 17 && target.facing != 15 && target.facing != 16) {
                              this.setState(26, 1);
                        }
                        // A target more than 72 pixels away in x with less than 24 in y ends the
                        // patrol.
                        if(Math.abs(selfX - targetX) > 72 && Math.abs(selfY - targetY) < 24) {
                              this.setState(0, 0);
                        } 
            } 
      }
      
      private void checkChase(Sprite self, Sprite target) {
            short selfX = self.maxHp;
            short selfY = self.hp;
            short targetX = target.maxHp;
            short targetY = target.hp;
            switch(this.facing) {
                  case 21:
                        if(Math.abs(selfX - targetX) < 20 && Math.abs(selfY - targetY) < 30 && target.facing != 21 && target.facing != 17 && target.facing != 15 && target.facing != 16) {
                              game.player.setState(21, 20);
                              if(target.maxHp < self.maxHp) {
                                    target.dead = false;
                                    target.maxHp -= 30;
                              } 
                              else if(target.maxHp > self.maxHp) {
                                    target.dead = true;
                                    target.maxHp += 30;
                              } 
                              target.level -= 10;
                        }
                        break;
                  case 27:
                        if(Math.abs(selfX - targetX) < 20 && Math.abs(selfY - targetY) < 30 && target.facing != 21 && target.facing != 17 && target.facing != 15 && target.facing != 16) {
                              game.player.setState(21, 20);
                              if(target.maxHp < self.maxHp) {
                                    target.dead = false;
                                    target.maxHp -= 30;
                              } 
                              else if(target.maxHp > self.maxHp) {
                                    target.dead = true;
                                    target.maxHp += 30;
                              } 
                              target.level -= 10;
                        } 
                        if(Math.abs(selfX - targetX) > 20 && Math.abs(selfY - targetY) < 30) {
                              this.setState(39, 0);
                        } 
                        break;
                  case 39:
                        // This is the same patrol as checkPush state 4. The step size is state,
                        // and it reverses at tileCol plus or minus cooldown.
                        if(self.dead) {
                              if(selfX < this.tileCol - this.cooldown) {
                                    self.dead = false;
                              } 
                              else {
                                    self.maxHp -= self.state;
                              } 
                        } 
                        else if(selfX > this.tileCol + this.cooldown) {
                              self.dead = true;
                        } 
                        else {
                              self.maxHp += self.state;
                        } 
                        if(Math.abs(selfX - targetX) < 20 && Math.abs(selfY - targetY) < 30) {
                              this.setState(27, 1);
                        }
            } 
      }
}
