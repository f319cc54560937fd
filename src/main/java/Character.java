/**
 * A sprite whose behaviour is chosen by team, with a per-state animation and movement selected by
 * state. All instances share the static game.
 */
public class Character extends Sprite {
      /**
       * Every Character shares this one engine reference. The constructor assigns it only while it
       * is still null, so the first non-null engine passed in is kept and any engine passed later
       * is ignored.
       */
      public static GameEngine game;
      /**
       * Starts true. loadTable clears it inside its loop, so it stays true when the table has no
       * rows.
       */
      public boolean loaded = true;
      public boolean hitByShot = false;
      public short timer = 0;
      public short delay = 0;
      /**
       * Only team 7 uses this. States 44, 45, 43 and 42 write 0, 1, 2 and 3. State 35 maps 0 back
       * to 44, 1 to 45, 2 to 43 and 3 to 42, so after a stun the sprite returns to the pause it
       * was in. It starts at 0, which resumes at 44.
       */
      public byte direction;
      /**
       * Team 6 only. checkAttack sets it on entering state 38 and clears it when the hit in state
       * 27 lands. If the target is in state 21, 15 or 16 throughout state 27, it stays set for the
       * next attack.
       */
      public boolean alerted = false;
      
      public Character(GameEngine engine) {
            // game is static, so this check and assignment reach the shared field, not a
            // per-instance copy.
            if(this.game == null) {
                  this.game = engine;
            }
      }
      
      /**
       * State 23 is where the falling sequences end. update also skips it, so a sprite in state 23
       * is neither drawn nor advanced by this class.
       */
      public void draw() {
            if(this.state != 23) {
                  GameSave.addSpriteFrames(this.animGroup, this.sequence, this.x, this.y, this.frame, this.facingLeft, LevelData.layers[3]);
            }
      }
      
      /**
       * When animFrame runs past the end of the sequence it wraps to 0. With a nextState other
       * than -1, setState then clears frame and animFrame, and the increment below leaves
       * animFrame at 1. Example: a sequence of length 3 is read at 0, 1, 2, and the fourth call
       * wraps. Every sequence needs at least one entry, or the read at index 0 throws.
       */
      public void advanceFrame(int nextState, int nextAnim) {
            // The length check comes before any read, so the index used on the else branch is
            // always inside the sequence.
            if(this.animFrame >= LevelData.frameSequences[this.animGroup][this.sequence].length) {
                  this.animFrame = 0;
                  // On a wrap with no transition, entry 0 is shown on this update. With a
                  // transition, setState then sets the frame id to 0 and the increment makes the
                  // next read start at index 1. The new sequence's index 0 is not read at that
                  // point.
                  this.frame = LevelData.frameSequences[this.animGroup][this.sequence][this.animFrame];
                  if(nextState != -1) {
                        // nextAnim becomes the sequence here. Every branch in update also assigns
                        // sequence before it advances, so the new state's own branch picks the row
                        // from the next update on.
                        this.setState(nextState, nextAnim);
                  }
            } 
            else {
                  this.frame = LevelData.frameSequences[this.animGroup][this.sequence][this.animFrame];
            } 
            // The increment comes after the read, so animFrame always points at the entry the next
            // call will show.
            ++this.animFrame;
      }
      
      /**
       * Bounds are refreshed from the current frame before the team check reads boxHeight or
       * boxOffsets. A team outside 1 to 7 does nothing.
       */
      public void update() {
            // update and draw test the same state, so a sprite in state 23 stops both moving and
            // rendering.
            if(this.state != 23) {
                  // Bounds are refreshed first because the check methods and move read boxHeight,
                  // boxWidth and boxOffsets for the frame now on screen.
                  this.updateBounds();
                  this.noop();
                  switch(this.team) {
                        case 1:
                              // The check can change state, and the switch below then runs the
                              // new state's branch on the same frame.
                              this.checkAlert(this, GameEngine.player);
                              // Team 1 cycle: idle 0 rises through 40 and 39 while moving up 5 per
                              // update, then shoots in 27. When the target is more than 75 px away
                              // in x, it drops in 7 until the ground snaps it back to 0. 21 and 22
                              // handle a knock and a fall.
                              switch(this.state) {
                                    case 0:
                                          this.sequence = 0;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 7:
                                          this.sequence = 2;
                                          // move handles team 1 state 7. It either lands the
                                          // sprite on a row boundary, snaps it to game.landingY on
                                          // a hazard, or adds 5 to y.
                                          this.move(0, 5);
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 21:
                                          this.sequence = 4;
                                          // facingLeft picks the horizontal direction: set means
                                          // plus 2, clear means minus 2.
                                          this.move(this.facingLeft ? 2 : -2, 0);
                                          this.advanceFrame(35, 4);
                                          break;
                                    case 22:
                                          this.sequence = 6;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 6);
                                          break;
                                    case 27:
                                          this.sequence = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 35:
                                          this.sequence = 5;
                                          // No state follows 35 for team 1, so the sprite loops
                                          // this sequence until something outside this branch
                                          // changes its state.
                                          this.advanceFrame(-1, 5);
                                          break;
                                    case 39:
                                          this.sequence = 2;
                                          // In state 39, move also runs the wall and ledge checks
                                          // that can flip facingLeft.
                                          this.move(0, -5);
                                          this.advanceFrame(27, 3);
                                          break;
                                    case 40:
                                          this.sequence = 1;
                                          this.move(0, -5);
                                          this.advanceFrame(39, 1);
                              } 
                              break;
                        case 2:
                              this.checkBump(this, GameEngine.player);
                              // Team 2 loops 0, 27, 48, 49 and back to 0, each on the end of its
                              // sequence. checkBump hurts a nearby target in all four of those
                              // states.
                              switch(this.state) {
                                    case 0:
                                          this.sequence = 0;
                                          this.advanceFrame(27, 1);
                                          break;
                                    case 21:
                                          this.sequence = 2;
                                          this.advanceFrame(35, 2);
                                          break;
                                    case 22:
                                          this.sequence = 4;
                                          // For team 2 state 22, move adds 3 to y and runs the
                                          // turn checks before this sequence leads to state 23.
                                          this.move(0, 3);
                                          this.advanceFrame(23, 4);
                                          break;
                                    case 27:
                                          this.sequence = 1;
                                          this.advanceFrame(48, 5);
                                          break;
                                    case 35:
                                          this.sequence = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 48:
                                          this.sequence = 5;
                                          this.advanceFrame(49, 6);
                                          break;
                                    case 49:
                                          this.sequence = 6;
                                          this.advanceFrame(0, 0);
                              } 
                              break;
                        case 3:
                              this.checkSight(this, GameEngine.player);
                              // Team 3 starts in 39 and waits there. checkSight moves it to 27 to
                              // shoot and back to 39 when the target leaves its narrow column. 21
                              // and 22 are the knock and fall.
                              switch(this.state) {
                                    case 21:
                                          this.sequence = 2;
                                          this.move(this.facingLeft ? 2 : -2, 0);
                                          this.advanceFrame(35, 2);
                                          break;
                                    case 22:
                                          this.sequence = 4;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 4);
                                          break;
                                    case 27:
                                          this.sequence = 1;
                                          this.advanceFrame(-1, 1);
                                          break;
                                    case 35:
                                          this.sequence = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 39:
                                          this.sequence = 0;
                                          this.advanceFrame(-1, 0);
                              } 
                              break;
                        case 4:
                              this.checkChase(this, GameEngine.player);
                              // Team 4 patrols in state 39 through checkChase, which moves x by
                              // patrolStep. It switches to 27 when the target comes within 20 px
                              // in x and 30 in y, and it also damages on contact in state 21.
                              switch(this.state) {
                                    case 21:
                                          this.sequence = 2;
                                          this.move(this.facingLeft ? 2 : -2, 0);
                                          this.advanceFrame(35, 2);
                                          break;
                                    case 22:
                                          this.sequence = 4;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 4);
                                          break;
                                    case 27:
                                          this.sequence = 1;
                                          this.advanceFrame(-1, 1);
                                          break;
                                    case 35:
                                          this.sequence = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 39:
                                          this.sequence = 0;
                                          this.move(this.facingLeft ? 4 : -4, 4);
                                          this.advanceFrame(-1, 0);
                              } 
                              break;
                        case 5:
                              this.checkPush(this, GameEngine.player);
                              // Team 5 idles in 0 and advances in 4 once the target is within 72
                              // px in x and 24 in y. Contact within 24 px puts it in 26. checkPush
                              // applies the knockback on the next update and returns it to 0.
                              switch(this.state) {
                                    case 0:
                                          this.sequence = 0;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 4:
                                          this.sequence = 1;
                                          // In team 5 state 4, facingLeft set means stepping left,
                                          // the same as the patrol in checkPush. In state 21,
                                          // facingLeft set means stepping right.
                                          this.move(this.facingLeft ? -4 : 4, 0);
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 21:
                                          this.sequence = 2;
                                          this.move(this.facingLeft ? 2 : -2, 0);
                                          this.advanceFrame(35, 3);
                                          break;
                                    case 22:
                                          this.sequence = 4;
                                          this.move(0, 7);
                                          this.advanceFrame(23, 2);
                                          break;
                                    case 26:
                                          // checkPush enters 26 from state 4 and then this branch
                                          // runs once. On the next update checkPush applies the
                                          // hit and sets state 0 before this switch, so this
                                          // branch does not run a second time.
                                          this.sequence = 1;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 35:
                                          this.sequence = 3;
                                          // A zero dx still runs move's wall and ledge checks for
                                          // state 35, which can flip facingLeft even while the
                                          // sprite stands still.
                                          this.move(0, 0);
                                          this.advanceFrame(-1, 0);
                              } 
                              break;
                        case 6:
                              this.checkAttack(this, GameEngine.player);
                              // Team 6 waits in 0 until checkAttack counts 20 in-range updates. It
                              // then passes through 38 to 27, where the alerted hit lands once.
                              // Frame id 4 ends the attack in 7, and the next update returns it to
                              // 0.
                              switch(this.state) {
                                    case 0:
                                          this.sequence = 0;
                                          this.advanceFrame(-1, 0);
                                          break;
                                    case 7:
                                          this.sequence = 2;
                                          // checkAttack moves state 7 to 0 at the start of the
                                          // next update, so this branch runs only on the update
                                          // that entered state 7.
                                          this.advanceFrame(-1, 2);
                                          break;
                                    case 27:
                                          this.sequence = 3;
                                          this.advanceFrame(-1, 3);
                                          break;
                                    case 38:
                                          this.sequence = 1;
                                          this.advanceFrame(-1, 1);
                              } 
                              break;
                        case 7:
                              this.collideStrike(this, GameEngine.player);
                              // Team 7 loops 29, 44, 39, 43, 30, 45, 4, 42 and back to 29. Each
                              // move state uses sequence 0 and moves once per update, for L
                              // updates where L is that sequence's length. The moves are (-6,-5),
                              // (6,0), (-6,5) and (6,0), so an uninterrupted loop returns to its
                              // start.
                              switch(this.state) {
                                    case 4:
                                          this.sequence = 0;
                                          this.move(6, 0);
                                          this.advanceFrame(42, 0);
                                          break;
                                    case 21:
                                          this.sequence = 3;
                                          this.advanceFrame(35, 3);
                                          break;
                                    case 22:
                                          this.sequence = 4;
                                          // Team 7's fall goes up 12 per update in 22, then in 46
                                          // down 24 per update until the sequence ends in 23.
                                          this.move(0, -12);
                                          this.advanceFrame(46, 4);
                                          break;
                                    case 29:
                                          this.sequence = 0;
                                          this.move(-6, -5);
                                          this.advanceFrame(44, 0);
                                          break;
                                    case 30:
                                          this.sequence = 0;
                                          this.move(-6, 5);
                                          this.advanceFrame(45, 0);
                                          break;
                                    // No sequence is set here, so the row from the state that led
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
                                          this.sequence = 0;
                                          this.move(6, 0);
                                          this.advanceFrame(43, 0);
                                          break;
                                    case 42:
                                          this.sequence = 1;
                                          // The four pause states 42 to 45 share sequence 1, and
                                          // collideStrike hits and fires only in them. direction
                                          // is written after advanceFrame, so it records the pause
                                          // even on the update that leaves it.
                                          this.advanceFrame(29, 0);
                                          this.direction = 3;
                                          break;
                                    case 43:
                                          this.sequence = 1;
                                          this.advanceFrame(30, 0);
                                          this.direction = 2;
                                          break;
                                    case 44:
                                          this.sequence = 1;
                                          this.advanceFrame(39, 0);
                                          this.direction = 0;
                                          break;
                                    case 45:
                                          this.sequence = 1;
                                          this.advanceFrame(4, 0);
                                          this.direction = 1;
                                          break;
                                    case 46:
                                          this.sequence = 4;
                                          this.move(0, 24);
                                          this.advanceFrame(23, 4);
                                          // setState clears frame, so this runs on the frame
                                          // advanceFrame switches to state 23. It also runs on any
                                          // frame whose sequence entry is 0.
                                          if(this.frame == 0) {
                                                this.game.player.triggerType = 5;
                                                this.game.player.dialogIndex = 5;
                                                game.canvas.setState((byte)18);
                                          }   
                              }
                              break;
                  } 
            }
      }
      
      /**
       * Dispatch is by team, then by state. Any team and state pair without a case leaves x, y and
       * facingLeft as they were. Bounds are refreshed first, so boxWidth and boxHeight in the
       * probes match the current frame.
       */
      public void move(int dx, int dy) {
            this.updateBounds();
            this.noop();
            switch(this.team) {
                  case 1:
                        switch(this.state) {
                              case 7:
                                    // The probe is the destination point. If that point is
                                    // blocked, the sprite lands instead of moving into it.
                                    if(!game.camera.isBlockedAt(this.x + dx, this.y + dy)) {
                                          // Integer division truncates, so y snaps to a 24-pixel
                                          // row and then moves up 3. Example: y 100 and dy 5 give
                                          // 105 / 24 = 4, so 4 * 24 - 3 = 93.
                                          this.y = (short)((this.y + dy) / 24 * 24 - 3);
                                          // This break leaves the state switch, so the hazard test
                                          // and the plain fall are skipped on a landing.
                                          this.setState(0, 0);
                                          break;
                                    }
                                    // A hazard hit moves y to game.landingY and returns to
                                    // state 0.
                                    if(game.checkHazardHit(this.x, this.y, this.boxWidth / 2, this.boxHeight / 2)) {
                                          this.y = game.landingY;
                                          this.x += dx;
                                          this.setState(0, 0);
                                          break;
                                    }
                                    this.y += dy;
                                    break;
                              case 27:
                              case 39:
                              case 40:
                                    // y is updated before the probes, so the wall and ledge tests
                                    // use the new height.
                                    this.y += dy;
                                    // Turn around when the way ahead is blocked or there is no ground to stand on
                                    if(game.camera.isBlockedAt(this.x + dx + (this.facingLeft ? -10 : 10 + this.boxWidth), this.y + 2)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    else if(!game.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - 5)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    // dx is applied even on the update that flips facingLeft, so
                                    // the turn only shows in the direction the caller picks on the
                                    // next update.
                                    this.x += dx;
                        }
                        break;
                  case 2:
                        switch(this.state) {
                              case 21:
                              case 22:
                              case 27:
                                    this.y += dy;
                                    // Same probe pair as team 1. Only states 21, 22 and 27 move a
                                    // team 2 sprite.
                                    if(game.camera.isBlockedAt(this.x + dx + (this.facingLeft ? -10 : 10 + this.boxWidth), this.y + 2)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    else if(!game.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - 5)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    this.x += dx;
                        }
                        break;
                  case 4:
                        switch(this.state) {
                        }
                        break;
                  case 5:
                        switch(this.state) {
                              case 0:
                              case 4:
                              case 35:
                              case 21:
                                    // In these states only x changes. Any dy passed in is ignored.
                                    if(game.camera.isBlockedAt(this.x + dx + (this.facingLeft ? -10 : 10 + this.boxWidth), this.y + 2)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    else if(!game.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - 5)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    this.x += dx;
                                    break;
                              case 22:
                                    // Only state 22 lets a team 5 sprite change y.
                                    this.y += dy;
                                    if(game.camera.isBlockedAt(this.x + dx + (this.facingLeft ? -10 : 10 + this.boxWidth), this.y + 2)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    else if(!game.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - 5)) {
                                          this.facingLeft = !this.facingLeft;
                                    }
                                    this.x += dx;
                        }
                        break;
                  case 7:
                        switch(this.state) {
                              case 4:
                              case 22:
                              case 29:
                              case 30:
                              case 39:
                              case 46:
                                    // Team 7 translates with no wall, ledge or hazard tests, so
                                    // its path depends only on the dx and dy from update.
                                    this.x += dx;
                                    this.y += dy;
                        } 
                        break;
            } 
      }
      
      public void setup(short[] data) {
            // The order matters: initFromData sets team, and loadTable then matches rows on it.
            // State is assigned directly rather than through setState, so ticks, animFrame, frame
            // and sequence keep whatever values they had.
            this.initFromData(data);
            this.loadTable(LevelData.tableData);
            switch(this.team) {
                  case 1:
                        // The starting state for each team; a team with no case here keeps its
                        // current state.
                        this.state = 0;
                        break;
                  case 2:
                        this.state = 0;
                        break;
                  case 3:
                        this.state = 39;
                        break;
                  case 4:
                        this.state = 39;
                        break;
                  case 5:
                        this.state = 0;
                        break;
                  case 6:
                        this.state = 0;
                        break;
                  case 7:
                        this.state = 29;
            } 
      }
      
      /**
       * data layout: index 0 is the team, also used as animGroup; 1 is the layer; 2 is the row; 3
       * is the column; 4 is patrolRange. Column 5 and row 3 give x 132, which is the tile centre,
       * and y 96, which is the tile's bottom edge.
       */
      private final void initFromData(short[] data) {
            this.team = (byte)data[0];
            this.layer = (byte)data[1];
            this.x = (short)(data[3] * 24 + 12);
            this.y = (short)(data[2] * 24 + 24);
            this.patrolRange = data[4];
            // homeX keeps the spawn x, which the patrols use as the centre of their range.
            this.homeX = this.x;
            this.homeY = this.y;
            this.animGroup = (byte)data[0];
      }
      
      private final void loadTable(short[][] table) {
            // Every row is scanned with no early exit, so when several rows carry the same team,
            // the last one wins. A team with no row keeps its current facing, health, step and
            // experience.
            for(int index = 0; index < table.length; ++index) {
                  if(this.team == table[index][0]) {
                        // facingLeft is set only when column 1 is 0. The value in patrolStep is the
                        // patrol step in pixels.
                        this.facingLeft = table[index][1] == 0;
                        this.health = table[index][2];
                        this.patrolStep = (byte)table[index][3];
                        this.experience = table[index][4];
                  } 
            this.loaded = false;
            } 
      }
      
      /**
       * The state is cast to a byte. The states used here go up to 49, which fits.
       */
      public void setState(int newState, int newSequence) {
            // ticks is also the frame counter in checkAttack, so any state change restarts that
            // count.
            this.ticks = 0;
            this.animFrame = 0;
            this.frame = 0;
            // A negative value keeps the current sequence.
            if(newSequence >= 0) {
                  this.sequence = newSequence;
            } 
            // State is written last, so the check methods that call this and then read this.state
            // see the new state.
            this.state = (byte)newState;
      }
      
      private void updateBounds() {
            // This local array shadows the frame field. The lookup still uses this.frame, the
            // frame id, so after setState it reads entry 0 of the frame data.
            short[] frame = GameSave.getFrameData(this.animGroup, this.sequence, this.frame);
            this.boxX = frame[0];
            this.boxY = frame[1];
            this.boxWidth = frame[2];
            this.boxHeight = frame[3];
            // frame[4] is negated and stored, and the offsets below add half or all of boxWidth to
            // it.
            this.flippedBoxX = (short)(-frame[4]);
            // With facingLeft set, all three entries take boxX. Otherwise they are offsets from the
            // negated frame[4]. Example: frame[4] -8 and boxWidth 20 give 18, 28 and 8. Each
            // frame entry needs at least five values.
            this.boxOffsets[0] = (short)(this.facingLeft ? this.boxX : this.flippedBoxX + this.boxWidth / 2);
            this.boxOffsets[1] = (short)(this.facingLeft ? this.boxX : this.flippedBoxX + this.boxWidth);
            this.boxOffsets[2] = this.facingLeft ? (short)this.boxX : (short)this.flippedBoxX;
      }
      
      private void noop() {
      }
      
      private void collideStrike(Sprite self, Sprite target) {
            // Positions are copied before any change, so the range tests compare the values from
            // the start of the call.
            short selfX = self.x;
            short selfY = self.y;
            short targetX = target.x;
            short targetY = target.y;
            switch(this.state) {
                  case 42:
                  case 43:
                  case 44:
                  case 45:
                        // No state of the target is checked here. A target that stays within 48 px
                        // on both axes loses 10 health on each update the sprite spends in states
                        // 42 to 45.
                        if(Math.abs(selfX - targetX) < 48 && Math.abs(selfY - targetY) < 48) {
                              // game.player is the same static field passed in as target. The hit
                              // pushes the target 24 pixels away along x. When both x values are
                              // equal there is no push and target.facingLeft is unchanged.
                              game.player.setState(21, 20);
                              target.health -= 10;
                              if(target.x < self.x) {
                                    target.facingLeft = false;
                                    target.x -= 24;
                              } 
                              else if(target.x > self.x) {
                                    target.facingLeft = true;
                                    target.x += 24;
                              } 
                        } 
                        // This fires on each update whose frame id is 6. The four calls differ
                        // only in the signs of the two 10 values, which cover all four sign pairs.
                        if(this.frame == 6) {
                              game.addProjectile(this.x, this.y, 31, true, 10, 10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.x, this.y, 31, true, -10, -10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.x, this.y, 31, true, 10, -10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.x, this.y, 31, true, -10, 10, (byte)5, (byte)5, (byte)0, (byte)1, (byte)0, GameEngine.playerBullets);
                        } 
            } 
      }
      
      private void checkAlert(Sprite self, Sprite target) {
            short selfX = self.x;
            short selfY = self.y;
            short targetX = target.x;
            short targetY = target.y;
            switch(self.state) {
                  case 27:
                        // One projectile spawns 10 px below y on each update that shows frame id
                        // 2.
                        if(this.frame == 2) {
                              game.addProjectile(this.x, this.y + 10, 24, true, 0, 5, (byte)5, (byte)5, (byte)0, (byte)2, (byte)0, GameEngine.playerBullets);
                        } 
                        // The threshold to leave (75) is higher than the threshold to engage (72).
                        // A gap from 72 to 75 keeps whichever state the sprite is already in.
                        if(Math.abs(selfX - targetX) > 75) {
                              this.setState(7, 2);
                        } 
                        break;
                  case 0:
                        // boxHeight comes from the current frame, so the vertical reach changes
                        // with the animation. Example: boxHeight 40 allows a gap of less than 20.
                        if(Math.abs(selfX - targetX) < 72 && Math.abs(selfY - targetY) < self.boxHeight / 2) {
                              this.setState(40, 1);
                        } 
                        break;
                  // checkAlert runs before the state switch in update. State 40's own branch
                  // therefore runs only on the frame it was entered, and on the next update this
                  // moves it straight to 39.
                  case 40:
                        this.setState(39, 2);
            } 
      }
      
      private void checkSight(Sprite self, Sprite target) {
            short selfX = self.x;
            short selfY = self.y;
            short targetX = target.x;
            short targetY = target.y;
            switch(this.state) {
                  case 39:
                        // Engaging needs an x gap under 30 and a y gap under 70. This is a narrow
                        // column above or below the sprite.
                        if(Math.abs(selfX - targetX) < 30 && Math.abs(selfY - targetY) < 70) {
                              this.setState(27, 1);
                        } 
                        break;
                  case 27:
                        // Targets in states 21, 17, 15 or 16 draw no fire. The two shots spawn 35
                        // px to each side, 10 px below y.
                        if(this.frame == 3 && target.state != 21 && target.state != 17 && target.state != 15 && target.state != 16) {
                              game.addProjectile(this.x + 35, this.y + 10, 23, true, 0, 5, (byte)3, (byte)3, (byte)0, (byte)0, (byte)0, GameEngine.playerBullets);
                              game.addProjectile(this.x - 35, this.y + 10, 23, true, 0, 5, (byte)3, (byte)3, (byte)0, (byte)0, (byte)0, GameEngine.playerBullets);
                        } 
                        // A gap of exactly 30 neither engages nor leaves. A y gap of 70 or more
                        // keeps the sprite in 27 regardless of x.
                        if(Math.abs(selfX - targetX) > 30 && Math.abs(selfY - targetY) < 70) {
                              this.setState(39, 0);
                        }   
            } 
      }
      
      private void checkAttack(Sprite self, Sprite target) {
            short selfX = self.x;
            short selfY = self.y;
            short targetX = target.x;
            short targetY = target.y;
            switch(this.state) {
                  // State 7 lasts one update: this resets it to 0 before update's switch, so the
                  // next update already runs the idle branch.
                  case 7:
                        this.setState(0, 0);
                        break;
                  case 0:
                        // Example: with boxHeight 40, the target must be within 72 px in x and
                        // under 20 in y for an update to count. Twenty such updates trigger 38.
                        if(Math.abs(selfX - targetX) < 72 && Math.abs(selfY - targetY) < self.boxHeight / 2) {
                              // ticks counts only the frames spent in range and is not cleared on
                              // leaving range. Frames in range add up across visits until setState
                              // resets the count.
                              ++this.ticks;
                              if(this.ticks == 20) {
                                    // setState also clears ticks. This reset only matters in that
                                    // both happen together.
                                    this.ticks = 0;
                                    this.setState(38, 1);
                                    this.alerted = true;
                              } 
                        }
                        break;
                  case 27:
                        if(this.alerted && target.state != 21 && target.state != 15 && target.state != 16) {
                              game.player.setState(21, 20);
                              // Unlike the other knockbacks, this always pushes the target 30 px
                              // left, whichever side it is on.
                              target.x -= 30;
                              target.health -= 10;
                              this.alerted = false;
                        } 
                        // The attack ends on frame id 4, whether or not the hit landed.
                        if(this.frame == 4) {
                              this.setState(7, 2);
                        } 
                        break;
                  case 38:
                        // 38 lasts one update: on the next update checkAttack moves it to 27 with
                        // sequence 3.
                        this.setState(27, 3);
            } 
      }
      
      private void checkBump(Sprite self, Sprite target) {
            short selfX = self.x;
            short selfY = self.y;
            short targetX = target.x;
            short targetY = target.y;
            switch(this.state) {
                  case 21:
                        // The sprite faces by relative x: with self to the right, facingLeft is
                        // cleared. With equal x, facingLeft is set.
                        if(self.x > target.x) {
                              this.facingLeft = false;
                        }
                        else {
                              this.facingLeft = true;
                        } 
                        break;
                  case 0:
                  case 27:
                  case 48:
                  case 49:
                        // Contact needs an x gap under 48 and a y gap under 24, and a target not
                        // in 21, 17, 15 or 16. Setting the target to 21 then blocks a repeat hit
                        // until it leaves that state.
                        if(Math.abs(selfX - targetX) < 48 && Math.abs(selfY - targetY) < 24 && target.state != 21 && target.state != 17 && target.state != 15 && target.state != 16) {
                              game.player.setState(21, 20);
                              if(target.x < self.x) {
                                    target.facingLeft = false;
                                    // The push is 24 px away from the sprite. On equal x there is
                                    // no push, but health still drops.
                                    target.x -= 24;
                              } 
                              else if(target.x > self.x) {
                                    target.facingLeft = true;
                                    target.x += 24;
                              } 
                              target.health -= 10;
                        }
                        break;
                  case 22:
                        if(self.x > target.x) {
                              this.facingLeft = false;
                        }
                        else {
                              this.facingLeft = true;
                        } 
            } 
      }
      
      private void checkPush(Sprite self, Sprite target) {
            short selfX = self.x;
            short selfY = self.y;
            short targetX = target.x;
            short targetY = target.y;
            switch(this.state) {
                  case 0:
                        // facingLeft is set opposite to the target's.
                        if(target.facingLeft) {
                              self.facingLeft = false;
                        } 
                        else {
                              self.facingLeft = true;
                        }
                        // The facing above is set on every idle update, so the sprite turns with
                        // the target even while it is out of range.
                        if(Math.abs(selfX - targetX) < 72 && Math.abs(selfY - targetY) < 24) {
                              this.setState(4, 1);
                        } 
                        break;
                  case 26:
                        // The hit here is unconditional: the state of the target was already
                        // checked when state 4 chose 26.
                        game.player.setState(21, 20);
                        this.setState(0, 0);
                        if(target.x < self.x) {
                              target.facingLeft = false;
                              target.x -= 30;
                        } 
                        else if(target.x > self.x) {
                              target.facingLeft = true;
                              target.x += 30;
                        }
                        target.health -= 10;
                        break;
                  case 4:
                        // Patrol back and forth within the range around the start column
                        if(self.facingLeft) {
                              // Example: homeX 132, patrolRange 48 and patrolStep 2 walk left
                              // until x drops below 84. The turning update does not move, and then
                              // the walk goes right until x passes 180.
                              if(selfX < this.homeX - this.patrolRange) {
                                    self.facingLeft = false;
                              } 
                              else {
                                    self.x -= self.patrolStep;
                              } 
                        } 
                        else if(selfX > this.homeX + this.patrolRange) {
                              self.facingLeft = true;
                        } 
                        else {
                              self.x += self.patrolStep;
                        } 
                        // selfX was copied before the patrol step, so both distance tests use the
                        // position from the start of this update.
                        if(Math.abs(selfX - targetX) < 24 && Math.abs(selfY - targetY) < 24 && target.state != 21 && target.state != 17 && target.state != 15 && target.state != 16) {
                              this.setState(26, 1);
                        }
                        // Leaving needs an x gap over 72 with a y gap under 24. A target far off
                        // vertically keeps the sprite in state 4.
                        if(Math.abs(selfX - targetX) > 72 && Math.abs(selfY - targetY) < 24) {
                              this.setState(0, 0);
                        } 
            } 
      }
      
      private void checkChase(Sprite self, Sprite target) {
            short selfX = self.x;
            short selfY = self.y;
            short targetX = target.x;
            short targetY = target.y;
            switch(this.state) {
                  case 21:
                        // Contact needs an x gap under 20 and a y gap under 30, and a target not
                        // in 21, 17, 15 or 16. The push is 30 px away, and on equal x there is no
                        // push but health still drops.
                        if(Math.abs(selfX - targetX) < 20 && Math.abs(selfY - targetY) < 30 && target.state != 21 && target.state != 17 && target.state != 15 && target.state != 16) {
                              game.player.setState(21, 20);
                              if(target.x < self.x) {
                                    target.facingLeft = false;
                                    target.x -= 30;
                              } 
                              else if(target.x > self.x) {
                                    target.facingLeft = true;
                                    target.x += 30;
                              } 
                              target.health -= 10;
                        }
                        break;
                  case 27:
                        if(Math.abs(selfX - targetX) < 20 && Math.abs(selfY - targetY) < 30 && target.state != 21 && target.state != 17 && target.state != 15 && target.state != 16) {
                              game.player.setState(21, 20);
                              if(target.x < self.x) {
                                    target.facingLeft = false;
                                    target.x -= 30;
                              } 
                              else if(target.x > self.x) {
                                    target.facingLeft = true;
                                    target.x += 30;
                              } 
                              target.health -= 10;
                        } 
                        // At an x gap of exactly 20, neither the hit nor the exit applies, so the
                        // sprite stays in 27.
                        if(Math.abs(selfX - targetX) > 20 && Math.abs(selfY - targetY) < 30) {
                              this.setState(39, 0);
                        } 
                        break;
                  case 39:
                        // This is the same patrol as checkPush state 4. The step size is
                        // patrolStep, and it reverses at homeX plus or minus patrolRange.
                        if(self.facingLeft) {
                              if(selfX < this.homeX - this.patrolRange) {
                                    self.facingLeft = false;
                              } 
                              else {
                                    self.x -= self.patrolStep;
                              } 
                        } 
                        else if(selfX > this.homeX + this.patrolRange) {
                              self.facingLeft = true;
                        } 
                        else {
                              self.x += self.patrolStep;
                        } 
                        // selfX predates the patrol step, so the engage test uses the position
                        // from before this update's move. It does not check the state of the
                        // target, unlike the hit in 27.
                        if(Math.abs(selfX - targetX) < 20 && Math.abs(selfY - targetY) < 30) {
                              this.setState(27, 1);
                        }
            } 
      }
}
