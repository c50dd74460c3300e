/*
 * Runs the game's title and main menu as a state machine over the byte state. enter resets the
 * session, loads images and the help and about text, picks the carousel layout and chooses the
 * start state. After that, updateInput turns key presses into cursor moves and state changes,
 * updateFrame advances timers and animations and carries out the moves that leave the screen, and
 * paint draws the page the state names. GameState's singleton flags (musicPrompt, musicOn,
 * playing, playFinished) are shared with the rest of the program, and a PlayScreen runs inside the
 * menu state while playing is set. menuOrder, hasAddMenu and musicPrompt together decide which
 * sheet row each carousel entry shows and which state it opens, so they must be changed together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title and main menu screen, driven by the byte state. 0 animates the load bar, 1 asks about
 * music, 2 plays the title animation, 3 is the menu carousel, 4 hands over to phase 3, 5 is the
 * save slot list, 6 the music switch, 7 the help pages, 8 the about text, 9 opens the link and ends
 * the program, and 10 ends the program.
 */
public final class MainMenuScreen implements Screen {
   /**
    * Set by loadResources when m.ps has a non-empty addMenu value; it adds a carousel entry that
    * opens addMenuLink and shifts which states the later entries lead to.
    */
   private boolean hasAddMenu;
   private boolean hasTitleAnimation;
   private int animTimer;
   private int menuIndex;
   private byte state;
   /**
    * Help screen mode: 0 is the topic list, 1 to 3 show the matching help page, which updateFrame
    * copies into displayLines.
    */
   private byte subState;
   private String[] helpPageOne;
   private String[] helpPageTwo;
   private String[] helpPageThree;
   private String[] displayLines;
   /**
    * Help list cursor: topicIndex is the selected topic, scrollOffset the first topic in the
    * window of rowsPerPage rows, and cursorRow the highlighted row inside that window; the key
    * handling moves them together.
    */
   private byte topicIndex = 0;
   private byte topicCount = 0;
   private byte rowsPerPage = 3;
   private byte scrollOffset;
   private byte cursorRow;
   /**
    * Pixel offset of the open help page text; it only goes to 0 or below in steps of 4 and is
    * reset to 0 on each back press in state 7.
    */
   public int scrollY;
   /**
    * Cursor on the music switch page: 0 highlights the on row, 1 the off row; confirm applies it.
    */
   public byte musicToggle = 0;
   private Animation animation;
   public String animationPath;
   public String resourceDir;
   public int animationAction;
   private Image backgroundImage;
   private Image cornerImage;
   private Image frameImage;
   private Image borderImage;
   private Image arrowLeftImage;
   private Image arrowRightImage;
   private Image menuSprites;
   private Image[] slotSprites;
   private Image menuSheet;
   private Image[] topSprites;
   private Image bottomSheet;
   private Image[] bottomSprites;
   /**
    * loadProgress is the checkpoint loadResources has reached (0, 20, 60, 100); progressShown is
    * the bar value that state 0 moves toward it in steps of 10.
    */
   private byte loadProgress;
   private byte progressShown;
   private String[] aboutLines;
   private short aboutScrollY;
   private String addMenuText;
   private String addMenuLink;
   /**
    * When true, splitSprites cuts the sheets into per-row images and drops the sheets; every
    * drawing path checks this flag to pick the cut images or drawRegion on the whole sheet, and
    * enter sets it false.
    */
   private boolean useSprites;
   /**
    * showMessage is cleared by updateFrame when messageTimer wraps, not when the message was
    * shown.
    */
   public boolean showMessage;
   public String messageText;
   public int messageTimer;
   private GameState gameData = GameState.getInstance();
   private GameCanvas inputManager = GameCanvas.getInstance();
   public Image addMenuImage;
   public PlayScreen playScreen;
   /**
    * Carousel entries, each a row index into menuSheet; menuIndex indexes this array and wraps at
    * its length.
    */
   public byte[] menuOrder;
   public int fontUnit = 8;
   /**
    * Set to 2 by drawSlotList and used as the upper bound of slotCursor in state 5.
    */
   public int visibleSlotCount;
   public byte slotCursor = 0;
   public byte topOffset = 30;
   private int panelY;
   private int aboutStartY;
   /**
    * Size of one menuSheet row, recomputed at the start of each paint before any page reads it.
    */
   public byte spriteWidth = 0;
   public byte spriteHeight = 0;

   /**
    * Resets the session and rebuilds the screen each time it becomes active. loadResources must
    * run before the menu order is chosen, because it is what sets hasAddMenu. With musicPrompt set
    * true just above, the first branch picks mode 0 (seven entries) when the add menu exists and
    * mode 1 (six) otherwise, and it stores the track and id that states 1 and 6 start.
    */
   public final void enter() {
      GameState.getInstance().clearSession();
      this.hasTitleAnimation = true;
      this.gameData.musicPrompt = true;
      this.useSprites = false;
      this.topicCount = 3;
      this.animationPath = "/start/title.ani";
      this.resourceDir = "/start/";
      this.loadProgress = 0;
      this.menuIndex = 0;
      this.loadResources();
      if (this.gameData.musicPrompt) {
         if (this.hasAddMenu) {
            this.setMenuOrder(0);
         } else {
            this.setMenuOrder(1);
         }

         this.gameData.musicPath = "/music/piantou.mid";
         this.gameData.musicId = -1;
      } else if (this.hasAddMenu) {
         this.setMenuOrder(2);
      } else {
         this.setMenuOrder(3);
      }

      // the loading phase only runs the first time the menu is entered
      if (this.inputManager.menuLoaded) {
         this.state = 3;
      } else {
         this.state = 0;
         this.inputManager.menuLoaded = true;
      }

      this.inputManager.inMenu = true;
      // Asks the VM to collect garbage after the loads, when the text parsing and the discarded
      // images have left objects behind.
      System.gc();
   }

   /**
    * Each mode lists menuSheet rows for the carousel. Modes 2 and 3 drop row 2, the music entry
    * that updateInput only offers while musicPrompt is set, and modes 0 and 2 add a final entry 6
    * for the add menu. A mode outside 0 to 3 leaves menuOrder unchanged. paint draws addMenuImage
    * at the add entry and reads the previous element after it, so row 6 is never taken from the
    * six-row sheet.
    */
   private void setMenuOrder(int mode) {
      if (mode == 0) {
         this.menuOrder = new byte[]{0, 1, 2, 3, 4, 5, 6};
      }

      if (mode == 1) {
         this.menuOrder = new byte[]{0, 1, 2, 3, 4, 5};
      }

      if (mode == 2) {
         this.menuOrder = new byte[]{0, 1, 3, 4, 5, 6};
      }

      if (mode == 3) {
         this.menuOrder = new byte[]{0, 1, 3, 4, 5};
      }

   }

   /**
    * Loads all menu images and text in one call, raising loadProgress at 20, 60 and 100. Since
    * this all runs inside enter, state 0 starts with loadProgress already at 100 and only animates
    * the bar up to it.
    */
   private void loadResources() {
      this.loadProgress = 0;
      if (this.hasTitleAnimation) {
         // The animation is only built when hasTitleAnimation is set; states 2, 3 and 4 use it.
         this.animation = new Animation(this.animationPath, this.resourceDir);
      }

      ImageUtil.loadImage("/sys/menuElements/coner1.ps");
      this.cornerImage = ImageUtil.loadImage("/sys/menuElements/coner2.ps");
      ImageUtil.loadImage("/sys/menuElements/coner3.ps");
      this.frameImage = ImageUtil.loadImage("/sys/menuElements/frameline.ps");
      this.arrowLeftImage = ImageUtil.loadImage("/sys/menuElements/jiantou1.ps");
      this.arrowRightImage = ImageUtil.loadImage("/sys/menuElements/jiantou2.ps");
      this.borderImage = ImageUtil.loadImage("/sys/menuElements/u5.ps");
      this.menuSheet = ImageUtil.loadImage("/sys/menuElements/menv6.ps");
      this.bottomSheet = ImageUtil.loadImage("/sys/menuElements/menv1.ps");
      this.menuSprites = ImageUtil.loadImage("/sys/menuElements/menv3.ps");
      this.loadProgress = 20;
      // Help pages are parsed only while backgroundImage is null. Each page is wrapped at the
      // width of 哈 times fontUnit, eight such characters per line; drawHelpPage centres a column
      // of the same width on x 88.
      if (this.backgroundImage == null) {
         String aboutText;
         String help1 = ImageUtil.extractSection(aboutText = ImageUtil.readText("/sys/about.txt"), "help1:", "help1End");
         String help2 = ImageUtil.extractSection(aboutText, "help2:", "help2End");
         String help3 = ImageUtil.extractSection(aboutText, "help3:", "help3End");
         String help4 = ImageUtil.extractSection(aboutText, "help4:", "help4End");
         String help5 = ImageUtil.extractSection(aboutText, "help5:", "help5End");
         this.helpPageOne = ImageUtil.wrapText(help1, "\r\n", ImageUtil.font.stringWidth("哈") * this.fontUnit);
         this.helpPageTwo = ImageUtil.wrapText(help2, "\r\n", ImageUtil.font.stringWidth("哈") * this.fontUnit);
         this.helpPageThree = ImageUtil.wrapText(help3, "\r\n", ImageUtil.font.stringWidth("哈") * this.fontUnit);
         ImageUtil.wrapText(help4, "\r\n", ImageUtil.font.stringWidth("哈") * this.fontUnit);
         ImageUtil.wrapText(help5, "\r\n", ImageUtil.font.stringWidth("哈") * this.fontUnit);
      }

      this.loadProgress = 60;
      String menuText;
      // The about text is the aboutus to aboutusend section of m.ps, wrapped at 166 px so lines
      // drawn from x 5 end by x 171 on the 176 px screen; the same file supplies the addMenu label
      // and link.
      this.aboutLines = ImageUtil.wrapText(ImageUtil.extractSection(menuText = ImageUtil.readText("/sys/m.ps"), "aboutus", "aboutusend"), "\r\n", 166);
      this.addMenuText = ImageUtil.readValue(menuText, "addMenu");
      this.addMenuLink = ImageUtil.readValue(menuText, "addMenuLink");
      // A missing or empty addMenu value turns the extra entry off, and addmenu.ps is only loaded
      // when it is on.
      if (this.addMenuText != null && !this.addMenuText.equals("")) {
         this.hasAddMenu = true;
      } else {
         this.hasAddMenu = false;
      }

      if (this.hasAddMenu) {
         this.addMenuImage = ImageUtil.loadImage("/sys/addmenu.ps");
      }

      if (this.useSprites) {
         this.splitSprites();
      }

      this.loadProgress = 100;
   }

   /**
    * Cuts menuSheet into 6 equal rows (topSprites) and menuSprites into 8 (slotSprites), keeps
    * rows 2 and 3 of the 5-row bottomSheet as the soft-key labels, and drops each sheet once it is
    * cut. Afterwards only the arrays can be drawn from, so this must go with useSprites being
    * true. A missing sheet is logged and stops the cutting, which leaves the later arrays unbuilt.
    */
   private void splitSprites() {
      if (this.menuSheet == null) {
         System.out.println(new StringBuffer().append("图片").append(this.menuSheet).append("为空").toString());
      } else {
         // Example: a 60 px tall sheet gives 10 px rows, and row i starts at y = i * 10.
         byte rowHeight = (byte)(this.menuSheet.getHeight() / 6);
         byte rowWidth = (byte)this.menuSheet.getWidth();
         this.topSprites = new Image[6];

         for(int i = 0; i < this.topSprites.length; ++i) {
            this.topSprites[i] = Image.createImage(this.menuSheet, 0, i * rowHeight, rowWidth, rowHeight, 0);
         }

         this.menuSheet = null;
         if (this.menuSprites == null) {
            System.out.println(new StringBuffer().append("图片").append(this.menuSprites).append("为空").toString());
         } else {
            byte spritesWidth = (byte)this.menuSprites.getWidth();
            byte spritesHeight = (byte)(this.menuSprites.getHeight() / 8);
            this.slotSprites = new Image[8];

            for(int i = 0; i < this.slotSprites.length; ++i) {
               this.slotSprites[i] = Image.createImage(this.menuSprites, 0, i * spritesHeight, spritesWidth, spritesHeight, 0);
            }

            this.menuSprites = null;
            if (this.bottomSheet == null) {
               System.out.println(new StringBuffer().append("图片").append(this.bottomSheet).append("为空").toString());
            } else {
               byte keyHeight = (byte)(this.bottomSheet.getHeight() / 5);
               byte keyWidth = (byte)this.bottomSheet.getWidth();
               this.bottomSprites = new Image[2];
               this.bottomSprites[0] = Image.createImage(this.bottomSheet, 0, 2 * keyHeight, keyWidth, keyHeight, 0);
               this.bottomSprites[1] = Image.createImage(this.bottomSheet, 0, 3 * keyHeight, keyWidth, keyHeight, 0);
               this.bottomSheet = null;
            }
         }
      }
   }

   /**
    * Nothing is released or stopped here; the screen keeps its images and state.
    */
   public final void pause() {
   }

   /**
    * Reads this frame's key presses for the current state and moves cursors or sets the next
    * state. Most moves that leave the screen or quit are then carried out by updateFrame on the
    * state set here; state 5 hands over to GameState directly.
    */
   public final void updateInput() {
      switch(this.state) {
      case 1:
         // Either choice leads to the title animation when hasTitleAnimation is set, otherwise straight
         // to the menu. Only the first key starts playback.
         if (this.inputManager.isPressed(131072)) {
            this.gameData.musicOn = true;
            this.inputManager.playMusic(this.gameData.musicPath, this.gameData.musicId);
            if (this.hasTitleAnimation) {
               this.state = 2;
            } else {
               this.state = 3;
            }
         } else if (this.inputManager.isPressed(262144)) {
            this.gameData.musicOn = false;
            if (this.hasTitleAnimation) {
               this.state = 2;
            } else {
               this.state = 3;
            }
         }

         GameCanvas.flushFrame();
         break;
      case 2:
         // Any of keys 65536, 32 or 131072 skips the rest of the title animation.
         if (this.inputManager.isPressed(65536) || this.inputManager.isPressed(32) || this.inputManager.isPressed(131072)) {
            this.state = 3;
         }

         GameCanvas.flushFrame();
         break;
      default:
         break;
      case 3:
         // While playing, the menu forwards only keys 131072 and 262144 to the embedded
         // PlayScreen, and only while it reports keysEnabled; updateFrame watches it to end
         // playback.
         if (this.gameData.playing) {
            if (this.playScreen.keysEnabled) {
               if (this.inputManager.isPressed(131072)) {
                  this.playScreen.handleKey(131072);
               }

               if (this.inputManager.isPressed(262144)) {
                  this.playScreen.handleKey(262144);
               }
            }
         } else if (!this.inputManager.isPressed(16384) && !this.inputManager.isPressed(16)) {
            if (!this.inputManager.isPressed(32768) && !this.inputManager.isPressed(64)) {
               if (this.inputManager.isPressed(65536) || this.inputManager.isPressed(32) || this.inputManager.isPressed(131072)) {
                  // Index 0 plays the embedded sequence with PlayScreen.start(5) until
                  // playFinished is set; after that it goes straight to state 4 and the hand-over.
                  if (this.menuIndex == 0) {
                     if (!this.gameData.playFinished) {
                        this.gameData.playing = true;
                        this.playScreen = new PlayScreen();
                        this.playScreen.start(5);
                     } else {
                        this.state = 4;
                     }
                  } else if (this.menuIndex == 1) {
                     GameState.getInstance().readSaveSlots();
                     this.state = 5;
                  } else if (this.menuIndex == 2) {
                     if (this.gameData.musicPrompt) {
                        this.state = 6;
                     } else if (this.hasAddMenu) {
                        this.state = 9;
                     } else {
                        this.state = 7;
                     }
                  } else if (this.menuIndex == 3) {
                     if (this.gameData.musicPrompt) {
                        if (this.hasAddMenu) {
                           this.state = 9;
                        } else {
                           this.state = 7;
                        }
                     } else if (this.hasAddMenu) {
                        this.state = 7;
                     } else {
                        this.state = 8;
                     }
                  } else if (this.menuIndex == 4) {
                     if (this.gameData.musicPrompt) {
                        if (this.hasAddMenu) {
                           this.state = 7;
                        } else {
                           this.state = 8;
                        }
                     } else if (this.hasAddMenu) {
                        this.state = 8;
                     } else {
                        this.state = 10;
                     }
                  } else if (this.menuIndex == 5) {
                     if (this.gameData.musicPrompt) {
                        if (this.hasAddMenu) {
                           this.state = 8;
                        } else {
                           this.state = 10;
                        }
                     } else if (this.hasAddMenu) {
                        this.state = 10;
                     }
                  } else if (this.menuIndex == 6 && this.gameData.musicPrompt) {
                     this.state = 10;
                  }
               }
            } else if (this.menuIndex < this.menuOrder.length - 1) {
               ++this.menuIndex;
            } else {
               this.menuIndex = 0;
            }
         } else if (this.menuIndex > 0) {
            --this.menuIndex;
         } else {
            this.menuIndex = this.menuOrder.length - 1;
         }

         GameCanvas.flushFrame();
         break;
      case 4:
         break;
      case 5:
         // Key 262144 backs out to the menu and resets the slot cursor; keys 4096 or 4 and 8192 or
         // 256 move it between 0 and visibleSlotCount - 1 without wrapping.
         if (this.inputManager.isPressed(262144)) {
            this.state = 3;
            this.slotCursor = 0;
         } else if (!this.inputManager.isPressed(4096) && !this.inputManager.isPressed(4)) {
            if (!this.inputManager.isPressed(8192) && !this.inputManager.isPressed(256)) {
               if (this.inputManager.isPressed(65536) || this.inputManager.isPressed(32) || this.inputManager.isPressed(131072)) {
                  // Only a slot marked 1 in slotUsed can be loaded: it flags pendingLoad, selects
                  // the slot and asks GameState for state 4. Any other slot shows the empty-save
                  // message and resets the cursor.
                  if (GameState.getInstance().slotUsed[this.slotCursor] == 1) {
                     GameState.getInstance().pendingLoad = true;
                     GameState.getInstance().selectSlot(this.slotCursor);
                     GameState.getInstance().setState((byte)4);
                     // The animation is released here because setState(4) leaves the menu.
                     this.animation.release();
                     this.animation = null;
                  } else {
                     this.showMessage = true;
                     this.messageText = "没有存档";
                     this.slotCursor = 0;
                  }
               }
            } else if (this.slotCursor < this.visibleSlotCount - 1) {
               ++this.slotCursor;
            }
         } else if (this.slotCursor > 0) {
            --this.slotCursor;
         }

         GameCanvas.flushFrame();
         break;
      case 6:
         // Up and down (4096 or 4, 8192 or 256) set musicToggle to 0 or 1; confirm applies the
         // choice at once and stays on this page, and 262144 returns to the menu.
         if (!this.inputManager.isPressed(65536) && !this.inputManager.isPressed(32) && !this.inputManager.isPressed(131072)) {
            if (this.inputManager.isPressed(262144)) {
               this.state = 3;
            } else if (!this.inputManager.isPressed(4096) && !this.inputManager.isPressed(4)) {
               if (this.inputManager.isPressed(8192) || this.inputManager.isPressed(256)) {
                  this.musicToggle = 1;
               }
            } else {
               this.musicToggle = 0;
            }
         } else if (this.musicToggle == 0) {
            this.gameData.musicOn = true;
            this.inputManager.playMusic(this.gameData.musicPath, this.gameData.musicId);
         } else {
            this.inputManager.stopMusic();
            this.gameData.musicOn = false;
         }

         GameCanvas.flushFrame();
         break;
      case 7:
         if (!this.inputManager.isPressed(65536) && !this.inputManager.isPressed(32) && !this.inputManager.isPressed(131072)) {
            if (this.inputManager.isPressed(262144)) {
               // Back from a page returns to the topic list, and back from the list leaves to the
               // menu and resets the list cursor. Case 0 falls through into the subState reset,
               // and scrollY is cleared in both cases so a reopened page starts at its top. The
               // break below leaves the whole state switch.
               switch(this.subState) {
               case 0:
                  this.state = 3;
                  this.topicIndex = 0;
                  this.scrollOffset = 0;
                  this.cursorRow = 0;
               case 1:
               case 2:
               case 3:
                  this.subState = 0;
               }

               this.scrollY = 0;
               GameCanvas.flushFrame();
               break;
            }

            if (!this.inputManager.isPressed(4096) && !this.inputManager.isPressed(4)) {
               if (this.inputManager.isPressed(8192) || this.inputManager.isPressed(256)) {
                  if (this.subState == 0) {
                     // Moves down the list, pinning cursorRow at the last visible row and
                     // scrolling only once topicIndex is past the window. With topicCount 3 and
                     // rowsPerPage 3 the offset never leaves 0. Past the end it wraps to the top.
                     if (this.topicIndex < this.topicCount - 1) {
                        ++this.topicIndex;
                        if (this.cursorRow < this.rowsPerPage - 1) {
                           ++this.cursorRow;
                        } else {
                           this.cursorRow = (byte)(this.rowsPerPage - 1);
                           if (this.topicIndex > this.rowsPerPage - 1 && this.scrollOffset < this.topicCount - this.rowsPerPage) {
                              ++this.scrollOffset;
                           }
                        }
                     } else {
                        this.topicIndex = 0;
                        this.scrollOffset = 0;
                        this.cursorRow = 0;
                     }

                     GameCanvas.flushFrame();
                  } else {
                     int lineHeight = ImageUtil.font.getHeight() + 3;
                     // The page scrolls up 4 px while its text bottom lies more than 20 px below
                     // the clip top. Example with a 12 px font and ten lines: bottom is 40 + 12 +
                     // 5 + 120 + scrollY = 177 + scrollY and the limit is 40 + 15 + 9 + 20 = 84,
                     // so scrolling stops at scrollY -96.
                     if (this.panelY + ImageUtil.font.getHeight() + 5 + ImageUtil.font.getHeight() * this.displayLines.length + this.scrollY > this.panelY + lineHeight + 9 + 20) {
                        this.scrollY += -4;
                     }
                  }
               }
            } else if (this.subState == 0) {
               if (this.topicIndex > 0) {
                  --this.topicIndex;
                  if (this.cursorRow > 0) {
                     --this.cursorRow;
                  } else {
                     this.cursorRow = 0;
                     if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                     }
                  }
               } else {
                  // Up from the first topic wraps to the last: with topicCount 3 and rowsPerPage 3
                  // this gives topicIndex 2, scrollOffset 3 - 1 - 2 = 0 and cursorRow 2.
                  this.topicIndex = (byte)(this.topicCount - 1);
                  this.scrollOffset = (byte)(this.topicCount - 1 - (this.rowsPerPage - 1));
                  this.cursorRow = (byte)(this.rowsPerPage - 1);
               }

               GameCanvas.flushFrame();
            } else if (this.scrollY < 0) {
               this.scrollY += 4;
            }
         } else {
            // Confirm on the list opens the page for topicIndex 0, 1 or 2 as subState 1, 2 or 3;
            // updateFrame then points displayLines at it. Confirm on an open page changes nothing.
            if (this.subState == 0) {
               if (this.topicIndex == 0) {
                  this.subState = 1;
               } else if (this.topicIndex == 1) {
                  this.subState = 2;
               } else if (this.topicIndex == 2) {
                  this.subState = 3;
               }
            }

            GameCanvas.flushFrame();
         }
         break;
      case 8:
         if (!this.inputManager.isPressed(65536) && !this.inputManager.isPressed(32) && !this.inputManager.isPressed(131072)) {
            if (this.inputManager.isPressed(262144)) {
               this.state = 3;
            } else if (!this.inputManager.isPressed(4096) && !this.inputManager.isPressed(4)) {
               // About text scrolls up while its drawn bottom lies below 208 px, where its clip
               // ends.
               if ((this.inputManager.isPressed(8192) || this.inputManager.isPressed(256)) && this.aboutStartY + ImageUtil.font.getHeight() + 9 + ImageUtil.font.getHeight() * this.aboutLines.length + this.aboutScrollY > 208) {
                  this.aboutScrollY += -4;
               }
            } else if (this.aboutScrollY < 0) {
               this.aboutScrollY += 4;
            }
         }

         GameCanvas.flushFrame();
         break;
      case 9:
         break;
      case 10:
         break;
      }

   }

   /**
    * Runs the per-frame work for the current state whether or not a key was pressed, after
    * advancing the shared message timer.
    */
   public final void updateFrame() {
      // messageTimer cycles 0 to 10 whether or not a message is shown, and each wrap clears the
      // message, so a message set mid-cycle stays up for at most eleven calls.
      if (this.messageTimer < 10) {
         ++this.messageTimer;
      } else {
         this.messageTimer = 0;
         this.showMessage = false;
      }

      switch(this.state) {
      case 0:
         // advance the shown progress towards the loaded amount
         if (this.progressShown < this.loadProgress) {
            // Example: with loadProgress 100 the bar reaches 100 after ten calls (10, 20 and so
            // on, clamped below if a step overshoots); the next call takes the else branch, resets
            // both values and leaves state 0.
            this.progressShown += 10;
            if (this.progressShown > this.loadProgress) {
               this.progressShown = this.loadProgress;
            }
         } else {
            this.progressShown = 0;
            this.loadProgress = 0;
            // The next state skips the music question when musicPrompt is off, and the title
            // animation when there is none.
            if (this.gameData.musicPrompt) {
               this.state = 1;
            } else if (this.hasTitleAnimation) {
               this.state = 2;
            } else {
               this.state = 3;
            }

            this.loadProgress = 0;
         }
         break;
      case 1:
         if (this.gameData.musicOn) {
            return;
         }
         break;
      case 2:
         ++this.animTimer;
         // The end check runs only on even ticks and compares the current frame of animationAction
         // with its last frame; reaching the last frame moves on to the menu.
         if (this.animTimer % 2 == 0 && this.animation.getFrame(this.animationAction) >= this.animation.getFrameCount(this.animationAction) - 1) {
            this.state = 3;
         }
         break;
      case 3:
         // In the menu the title animation is held on its last frame, so paint can keep drawing it
         // as a still backdrop behind the carousel.
         this.animation.setFrame(this.animationAction, this.animation.getFrameCount(this.animationAction) - 1);
         // exitRequested only drops back to the carousel; finished also marks the sequence as
         // played and moves to state 4.
         if (this.gameData.playing) {
            if (this.playScreen.exitRequested) {
               this.clearPlaying();
            }

            if (this.playScreen.finished) {
               this.finishOpening();
            }
         }
         break;
      case 4:
         // State 4 frees the title animation, if there is one, before asking GameState for state
         // 3.
         if (this.hasTitleAnimation) {
            this.animation.release();
            this.animation = null;
         }

         this.gameData.setState((byte)3);
         break;
      default:
         break;
      case 5:
         break;
      case 6:
         break;
      case 7:
         // In state 7 the chosen page is copied into displayLines on every frame; subState 0
         // leaves the last page in place, and the list view does not draw it.
         switch(this.subState) {
         case 0:
         default:
            break;
         case 1:
            this.displayLines = this.helpPageOne;
            break;
         case 2:
            this.displayLines = this.helpPageTwo;
            break;
         case 3:
            this.displayLines = this.helpPageThree;
         }
         break;
      case 8:
         break;
      case 9:
         // State 9 asks the platform to open addMenuLink and then quits; a failed request is only
         // printed, so the quit still happens.
         openUrl(this.addMenuLink);
         this.inputManager.quit();
         break;
      case 10:
         this.inputManager.quit();
      }

   }

   /**
    * Passes the link to main.Main's platformRequest; any exception is printed and not passed on.
    */
   private static void openUrl(String url) {
      try {
         main.Main.getInstance().platformRequest(url);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws the two save slots as 166 by 60 frames 70 px apart: with topOffset 30, slot 0 starts at
    * y 50 and slot 1 at y 120. The filled highlight sits 1 px above the frame at slotCursor, and
    * the heading is menuSheet row 1. Anchor 17 is HCENTER | TOP, so the text is centred on x 88.
    */
   private void drawSlotList(Graphics graphics) {
      // Because visibleSlotCount is set here, the cursor bound in state 5 only lets the cursor
      // move down once this page has been painted.
      this.visibleSlotCount = 2;
      if (this.useSprites) {
         ImageUtil.drawImage(graphics, this.topSprites[1], 88, 20, 17);
      } else {
         byte sheetWidth = (byte)this.menuSheet.getWidth();
         byte rowHeight = (byte)(this.menuSheet.getHeight() / 6);
         ImageUtil.drawRegion(graphics, this.menuSheet, 0, 1 * rowHeight, sheetWidth, rowHeight, 0, 88, 20, 17);
      }

      graphics.setColor(65535);
      graphics.fillRoundRect(5, 10 + this.topOffset + 10 + this.slotCursor * 70 - 1, 166, 60, 8, 8);

      for(int slot = 0; slot < this.visibleSlotCount; ++slot) {
         GameState.drawFrame(graphics, this.cornerImage, this.cornerImage, this.frameImage, false, 5, 10 + this.topOffset + 10 + slot * 70, 166, 60, 1, 2, 8, 411487, 34443);
         graphics.setColor(65535);
         // With showDetails, a used slot shows its name and level, with the saved date and time on
         // a second line ImageUtil.lineHeight lower; otherwise only the numbered slot label is
         // drawn.
         if (GameState.getInstance().showDetails) {
            if (GameState.getInstance().slotUsed[slot] == 1) {
               String title = new StringBuffer().append(GameState.getInstance().slotNames[slot]).append(" 等级 ")
                     .append(GameState.getInstance().slotLevels[slot]).toString();
               String date = new StringBuffer().append(GameState.getInstance().slotYears[slot]).append("/")
                     .append(GameState.getInstance().slotMonths[slot]).append("/")
                     .append(GameState.getInstance().slotDays[slot]).append(" ")
                     .append(GameState.getInstance().slotHours[slot]).append(":")
                     .append(GameState.getInstance().slotMinutes[slot]).append(":")
                     .append(GameState.getInstance().slotSeconds[slot]).toString();
               graphics.drawString(title, 88, 10 + this.topOffset + 20 + slot * 70, 17);
               graphics.drawString(date, 88, 10 + this.topOffset + 20 + slot * 70 + ImageUtil.lineHeight, 17);
            } else {
               graphics.drawString(new StringBuffer().append("存档").append(slot + 1).append(":").toString(), 88, 10 + this.topOffset + 20 + slot * 70, 17);
               graphics.drawString("", 88, 10 + this.topOffset + 20 + slot * 70 + ImageUtil.lineHeight, 17);
            }
         } else {
            String label = new StringBuffer().append("存档").append(slot + 1).append(":").toString();
            graphics.drawString(label, 88, 10 + this.topOffset + 20 + slot * 70, 17);
         }
      }

      this.drawSoftKeys(graphics, true, true);
   }

   /**
    * Draws two buttons at y 80 and 130 (80 + i * 50) around x 88. Each is borderImage drawn
    * right-anchored (24 = TOP | RIGHT) and again with transform 2, the MIDP mirror, left-anchored
    * (20 = TOP | LEFT). The heading is menuSheet row 2.
    */
   private void drawMusicMenu(Graphics graphics) {
      if (this.useSprites) {
         ImageUtil.drawImage(graphics, this.topSprites[2], 88, 14, 17);
      } else {
         ImageUtil.drawRegion(graphics, this.menuSheet, 0, this.spriteHeight * 2, this.spriteWidth, this.spriteHeight, 0, 88, 14, 17);
      }

      graphics.setColor(65535);
      // The highlight follows the cursor (musicToggle). The label colour and 1 px offset below
      // follow the actual musicOn value.
      graphics.fillRoundRect(88 - this.borderImage.getWidth() - 1, 80 + this.musicToggle * 50 - 1, this.borderImage.getWidth() * 2 + 2, this.borderImage.getHeight() + 2, 8, 8);

      for(int i = 0; i < 2; ++i) {
         ImageUtil.drawImage(graphics, this.borderImage, 88, 80 + i * 50, 24);
         ImageUtil.drawRegion(graphics, this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 2, 88, 80 + i * 50, 20);
      }

      int shift;
      if (this.gameData.musicOn) {
         graphics.setColor(65535);
         shift = 1;
      } else {
         graphics.setColor(16777215);
         shift = 0;
      }

      graphics.drawString("开启音乐", 88 + shift, 86 + shift, 17);
      if (!this.gameData.musicOn) {
         graphics.setColor(65535);
         shift = 1;
      } else {
         graphics.setColor(16777215);
         shift = 0;
      }

      graphics.drawString("关闭音乐", 88 + shift, 136 + shift, 17);
      this.drawSoftKeys(graphics, true, true);
   }

   /**
    * List view: three border buttons 40 px apart from y 20, a highlight at cursorRow, and titles
    * from menuSprites rows 5 and up. Page view: the topic title from row topicIndex + 5, blinking
    * arrows above and below the text area, and the lines clipped to the panel.
    */
   private void drawHelpPage(Graphics graphics) {
      int lineHeight = ImageUtil.font.getHeight() + 3;
      if (this.subState == 0) {
         graphics.setColor(65535);
         graphics.fillRoundRect(88 - this.borderImage.getWidth() - 1, 20 + this.cursorRow * 40 - 1, this.borderImage.getWidth() * 2 + 2, this.borderImage.getHeight() + 3, 8, 8);

         for(int row = 0; row < this.rowsPerPage; ++row) {
            ImageUtil.drawImage(graphics, this.borderImage, 88, 20 + row * 40, 24);
            ImageUtil.drawRegion(graphics, this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 2, 88, 20 + row * 40, 20);
         }

         int entry = this.scrollOffset;

         // List titles come from menuSprites rows 5 + entry. Rows 5 to 7 of the 8-row sheet limit
         // topicCount to 3.
         for(int row = 0; entry < this.topicCount; ++entry) {
            if (entry < this.scrollOffset + this.rowsPerPage && row < this.rowsPerPage) {
               if (this.useSprites) {
                  ImageUtil.drawImage(graphics, this.slotSprites[5 + entry], 88, 25 + this.scrollOffset + row * 40, 17);
               } else {
                  byte spritesWidth = (byte)this.menuSprites.getWidth();
                  byte spritesHeight = (byte)(this.menuSprites.getHeight() / 8);
                  ImageUtil.drawRegion(graphics, this.menuSprites, 0, 5 * spritesHeight + entry * spritesHeight, spritesWidth, spritesHeight, 0, 88, 25 + this.scrollOffset + row * 40, 17);
               }
            }

            ++row;
         }

         this.drawSoftKeys(graphics, true, true);
      } else {
         if (this.useSprites) {
            ImageUtil.drawImage(graphics, this.slotSprites[this.topicIndex + 5], 88, 24, 17);
         } else {
            ImageUtil.drawRegion(graphics, this.menuSprites, 0, this.menuSprites.getHeight() / 8 * (this.topicIndex + 5), this.menuSprites.getWidth(), this.menuSprites.getHeight() / 8, 0, 88, 24, 17);
         }

         // panelY is kept in a field because updateInput uses it for its scroll limit.
         this.panelY = 40;
         ImageUtil.drawImage(graphics, this.arrowRightImage, 88, this.panelY + lineHeight + 9 - blinkOffset(), 33);
         ImageUtil.drawRegion(graphics, this.arrowRightImage, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight(), 3, 88, this.panelY + 130 + blinkOffset(), 17);
         // The clip starts below the title and ends at panelY + 130 = 170, where the lower arrow
         // sits, so scrolled lines are cut at both edges.
         graphics.setClip(0, this.panelY + lineHeight + 9, 176, 130 - lineHeight - 9);
         graphics.setColor(16777215);

         for(int line = 0; this.displayLines != null && line < this.displayLines.length; ++line) {
            // x is 88 minus half the wrap width (the width of 哈 times fontUnit / 2), which centres
            // the wrapped column; with a 12 px 哈, lines start at x 40.
            graphics.drawString(this.displayLines[line], 88 - ImageUtil.font.stringWidth("哈") * (this.fontUnit >> 1), this.panelY + lineHeight + 9 + lineHeight * line + this.scrollY, 20);
         }

         // The full 176 by 208 clip is restored before the soft keys, which lie outside the text
         // panel.
         graphics.setClip(0, 0, 176, 208);
         // In both layouts the single key drawn is bottomSheet row 3, on the side that layout
         // gives it.
         if (Layout.flipped) {
            this.drawSoftKeys(graphics, true, false);
         } else {
            this.drawSoftKeys(graphics, false, true);
         }
      }

   }

   /**
    * Draws menuSheet row 4 as the heading and the about lines from x 5, one font height apart,
    * clipped from below the heading to the bottom of the 208 px screen; aboutStartY is kept for
    * updateInput's scroll limit.
    */
   private void drawAboutPage(Graphics graphics) {
      int height = ImageUtil.font.getHeight();
      if (this.useSprites) {
         ImageUtil.drawImage(graphics, this.topSprites[4], 88, 14, 17);
      } else {
         ImageUtil.drawRegion(graphics, this.menuSheet, 0, this.spriteHeight * 4, this.spriteWidth, this.spriteHeight, 0, 88, 14, 17);
      }

      this.aboutStartY = 20;
      graphics.setClip(0, this.aboutStartY + height + 9, 176, 208 - this.aboutStartY - height - 9);
      graphics.setColor(16777215);

      for(int line = 0; this.aboutLines != null && line < this.aboutLines.length; ++line) {
         graphics.drawString(this.aboutLines[line], 5, this.aboutStartY + height + 9 + height * line + this.aboutScrollY, 20);
      }

      graphics.setClip(0, 0, 176, 208);
      if (Layout.flipped) {
         this.drawSoftKeys(graphics, true, false);
      } else {
         this.drawSoftKeys(graphics, false, true);
      }

   }

   /**
    * Sets spriteWidth and spriteHeight first, from the first cut sprite or one sixth of menuSheet,
    * because the page drawers read them. It then draws the background, the page for the current
    * state, and the message overlay last so that it sits on top.
    */
   public final void paint(Graphics graphics) {
      if (this.useSprites) {
         this.spriteWidth = (byte)this.topSprites[0].getWidth();
         this.spriteHeight = (byte)this.topSprites[0].getHeight();
      } else {
         this.spriteWidth = (byte)this.menuSheet.getWidth();
         this.spriteHeight = (byte)(this.menuSheet.getHeight() / 6);
      }

      GameCanvas.drawBackground(graphics, 0);
      graphics.setColor(16777215);
      // backgroundImage, when present, is drawn only behind the full-page states 1 and 5 to 8, not
      // over the title animation or the carousel.
      if (this.backgroundImage != null && (this.state == 1 || this.state == 5 || this.state == 6 || this.state == 7 || this.state == 8)) {
         ImageUtil.drawImage(graphics, this.backgroundImage, 0, 0, 20);
      }

      switch(this.state) {
      case 1:
         graphics.setColor(16777215);
         graphics.drawString("是否开启音乐？", 88, 104, 33);
         graphics.setColor(65535);
         // Layout.flipped swaps which corner shows each answer; anchors 36 and 40 are BOTTOM |
         // LEFT and BOTTOM | RIGHT at y 206.
         if (Layout.flipped) {
            graphics.drawString("关", 2, 206, 36);
            graphics.drawString("开", 174, 206, 40);
         } else {
            graphics.drawString("开", 2, 206, 36);
            graphics.drawString("关", 174, 206, 40);
         }
         break;
      case 2:
         this.animation.draw(graphics, this.animationAction, 0, 208, false);
         break;
      case 3:
         if (this.gameData.playing) {
            this.playScreen.paint(graphics);
         } else {
            // The carousel is drawn over the last animation frame. It has a border button at y 188
            // built from two mirrored halves, blinking arrows 5 px outside it, and the current
            // entry's label centred inside (anchor 3 = HCENTER | VCENTER).
            this.animation.draw(graphics, this.animationAction, 0, 208, false);
            ImageUtil.drawImage(graphics, this.borderImage, 88, 188, 40);
            ImageUtil.drawRegion(graphics, this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 2, 88, 188, 36);
            ImageUtil.drawImage(graphics, this.arrowLeftImage, 88 - this.borderImage.getWidth() - 5 - blinkOffset(), 188 - (this.borderImage.getHeight() >> 1), 10);
            ImageUtil.drawRegion(graphics, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), this.arrowLeftImage.getHeight(), 2, 88 + this.borderImage.getWidth() + 5 + blinkOffset(), 188 - (this.borderImage.getHeight() >> 1), 6);
            if (this.useSprites) {
               ImageUtil.drawImage(graphics, this.topSprites[this.menuOrder[this.menuIndex]], 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
            } else if (this.hasAddMenu) {
               // the extra menu entry shifts the following sheet rows by one
               if (this.gameData.musicPrompt) {
                  if (this.menuIndex >= 3) {
                     if (this.menuIndex == 3) {
                        ImageUtil.drawRegion(graphics, this.addMenuImage, 0, 0, this.addMenuImage.getWidth(), this.addMenuImage.getHeight(), 0, 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
                     } else {
                        ImageUtil.drawRegion(graphics, this.menuSheet, 0, this.menuOrder[this.menuIndex - 1] * this.spriteHeight, this.spriteWidth, this.spriteHeight, 0, 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
                     }
                  } else {
                     ImageUtil.drawRegion(graphics, this.menuSheet, 0, this.menuOrder[this.menuIndex] * this.spriteHeight, this.spriteWidth, this.spriteHeight, 0, 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
                  }
               } else if (this.menuIndex >= 2) {
                  if (this.menuIndex == 2) {
                     ImageUtil.drawRegion(graphics, this.addMenuImage, 0, 0, this.addMenuImage.getWidth(), this.addMenuImage.getHeight(), 0, 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
                  } else {
                     ImageUtil.drawRegion(graphics, this.menuSheet, 0, this.menuOrder[this.menuIndex - 1] * this.spriteHeight, this.spriteWidth, this.spriteHeight, 0, 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
                  }
               } else {
                  ImageUtil.drawRegion(graphics, this.menuSheet, 0, this.menuOrder[this.menuIndex] * this.spriteHeight, this.spriteWidth, this.spriteHeight, 0, 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
               }
            } else {
               ImageUtil.drawRegion(graphics, this.menuSheet, 0, this.menuOrder[this.menuIndex] * this.spriteHeight, this.spriteWidth, this.spriteHeight, 0, 88, 188 - (this.borderImage.getHeight() >> 1) - 2, 3);
            }
         }
      // State 3 falls through to here after drawing; states 4, 9 and 10 draw nothing beyond the
      // background.
      case 4:
      case 9:
      case 10:
      default:
         break;
      case 5:
         this.drawSlotList(graphics);
         break;
      case 6:
         this.drawMusicMenu(graphics);
         break;
      case 7:
         this.drawHelpPage(graphics);
         break;
      case 8:
         this.drawAboutPage(graphics);
      }

      if (this.showMessage) {
         // The overlay is centred at (88, 104), the middle of the 176 by 208 screen, using colours
         // 0xFF0000 and 0xFFFFFF.
         ImageUtil.drawText(graphics, this.messageText, 88, 104, 16711680, 16777215, 17);
      }

   }

   /**
    * Draws the soft-key labels from bottomSheet rows 2 and 3 (bottomSprites 0 and 1),
    * bottom-anchored at y 203, the left one at x 5 and the right one ending at x 171.
    * Layout.flipped swaps which row goes on which side, and showLeft and showRight pick sides
    * after that swap.
    */
   private void drawSoftKeys(Graphics graphics, boolean showLeft, boolean showRight) {
      if (Layout.flipped) {
         if (showLeft) {
            if (this.useSprites) {
               ImageUtil.drawImage(graphics, this.bottomSprites[1], 5, 203, 36);
            } else {
               ImageUtil.drawRegion(graphics, this.bottomSheet, 0, 3 * (this.bottomSheet.getHeight() / 5), this.bottomSheet.getWidth(), this.bottomSheet.getHeight() / 5, 0, 5, 203, 36);
            }
         }

         if (showRight) {
            if (this.useSprites) {
               ImageUtil.drawImage(graphics, this.bottomSprites[0], 171 - this.bottomSprites[1].getWidth(), 203, 36);
            } else {
               ImageUtil.drawRegion(graphics, this.bottomSheet, 0, 2 * (this.bottomSheet.getHeight() / 5), this.bottomSheet.getWidth(), this.bottomSheet.getHeight() / 5, 0, 171 - this.bottomSheet.getWidth(), 203, 36);
            }
         }
      } else {
         if (showLeft) {
            if (this.useSprites) {
               ImageUtil.drawImage(graphics, this.bottomSprites[0], 5, 203, 36);
            } else {
               ImageUtil.drawRegion(graphics, this.bottomSheet, 0, 2 * (this.bottomSheet.getHeight() / 5), this.bottomSheet.getWidth(), this.bottomSheet.getHeight() / 5, 0, 5, 203, 36);
            }
         }

         if (showRight) {
            if (this.useSprites) {
               ImageUtil.drawImage(graphics, this.bottomSprites[1], 171 - this.bottomSprites[1].getWidth(), 203, 36);
            } else {
               ImageUtil.drawRegion(graphics, this.bottomSheet, 0, 3 * (this.bottomSheet.getHeight() / 5), this.bottomSheet.getWidth(), this.bottomSheet.getHeight() / 5, 0, 171 - this.bottomSheet.getWidth(), 203, 36);
            }
         }
      }

   }

   /**
    * Marks the embedded sequence as done, so menu index 0 later goes straight to state 4, ends
    * playback, and hands over through state 4 on the next updateFrame.
    */
   private void finishOpening() {
      this.gameData.playFinished = true;
      this.gameData.playing = false;
      this.gameData.finishPlay();
      this.state = 4;
   }

   /**
    * Only drops the playing flag, which returns input and drawing to the carousel without setting
    * playFinished, so index 0 starts a new PlayScreen next time.
    */
   private void clearPlaying() {
      this.gameData.playing = false;
   }

   /**
    * Returns 3 on every third tick of the GameCanvas counter and 0 otherwise; callers add it to
    * push the arrows outward for a short blink.
    */
   private static int blinkOffset() {
      return GameCanvas.getInstance().tick % 3 == 0 ? 3 : 0;
   }
}
