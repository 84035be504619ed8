/*
 * Builds and runs one playable stage from a Tiled map. The constructor reads the map's enemy,
 * treasure and item layers into object arrays. It then places a first wave of enemies, marks one
 * bulb through makeNextToBulbOn, and turns random coins into the mission's frozen, poisoned or
 * jailed coins. Each frame, update advances items, the robot, treasures and, unless pauseMoving is
 * set, enemies; more enemies spawn on a timer until maxEnemiesOnStage is reached. render draws the
 * same objects in a fixed layer order. Other game code can queue golden snitches and moles, add
 * extra gold, poison a coin, pause or freeze enemies and toggle the shadow layer.
 */
package com.solverix.diggi.GameWorld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.Components.MissionBoard;
import com.solverix.diggi.GameObjects.Bulb;
import com.solverix.diggi.GameObjects.EnemyBasic;
import com.solverix.diggi.GameObjects.EnemyGate;
import com.solverix.diggi.GameObjects.GoldenSnitch;
import com.solverix.diggi.GameObjects.GoldenSnitchGate;
import com.solverix.diggi.GameObjects.Mole;
import com.solverix.diggi.GameObjects.MoleGate;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameObjects.SwitchOnOff;
import com.solverix.diggi.GameObjects.Treasure;
import com.solverix.diggi.GameObjects.WorldBackground;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.Constants.COLLECTIBLE_TYPE;
import com.solverix.diggi.Helpers.HandOnHomePosition;
import com.solverix.diggi.Helpers.ParticleManager;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.Mission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Level {

    //region Objects

    public Array<EnemyGate> enemiesGates;
    /**
     * Live enemies; addRandomEnemy adds to this list, and its size is compared with
     * maxEnemiesOnStage to decide whether another may spawn.
     */
    public Array<EnemyBasic> enemies;
    public Array<Bulb> bulbs;
    public Array<SwitchOnOff> switchesOnOff;
    public Array<Treasure> treasures;
    public Array<Treasure> randomExtraTreasures;
    /**
     * Positions of every treasure object read from the map, kept apart from treasures so
     * addExtraTreasuresOnStage can reuse the original spots.
     */
    public Array<Position> treasuresPositionOnMap;

    public Array<GoldenSnitch> goldenSnitches;
    public Array<GoldenSnitchGate> goldenSnitchGates;

    public Array<MoleGate> moleGates;
    public Array<Mole> moles;

    //endregion

    //region Level Fields

    private Mission stageMission;

    /**
     * Gems marked on the map ("a", "r", "s", "e", "d") are placed only while this is 0 or 1.
     */
    int timesPlayedStage;

    public TiledMapTileLayer collisionLayerMain;
    /**
     * Read from the optional "shadow_layer"; if the map has none this is null and turnLights does
     * nothing.
     */
    public TiledMapTileLayer collisionLayerShadow;

    private WorldBackground worldBackground;
    private boolean addNewEnemy;
    public boolean pauseMoving;
    public boolean pauseAllEnemyMoving;

    /**
     * Last frame's delta, stored by update so render can pass it to ParticleManager.
     */
    private float deltaTime;
    public Robot robot;
	TiledMap levelTiledMap;
    private int maxEnemiesOnStage;
    /**
     * Seconds left before the next spawn attempt; starts at 10 and is reset by
     * calculateTimeUntilNextEnemy after each spawn.
     */
    private float timeUntilNextEnemy;
    private TYPE currentLevelType;
    private int currentLevelNumber;
    private MissionBoard missionBoard;


    private boolean isLightOn;
    /**
     * Seconds until a pending letter coin appears; 0 or below means no letter is pending.
     */
    private float timeLeftUntilLetterAppear;
    /**
     * One of 'd', 'i' or 'g', chosen by checkForLetterQueue and applied to a coin by
     * makeRandomCoinLetter.
     */
    public Character stageRandomLetter;

    public enum TYPE{
        DAY, NIGHT, SNOW, DESERT
    }

    public enum ENEMY_MOVE_DIRECTION {
        LEFT, RIGHT
    }

    //endregion

    public Level(TiledMap levelTiledMap, int currentLevelNumber, int maxEnemiesOnStage, TYPE currentLevelType,
                 Robot.TYPE robotType, RobotHand.TYPE robotHandType, DefaultGameData defaultGameData,
                 Mission stageMission, MissionBoard missionBoard, int timesPlayedStage,
                 HandOnHomePosition handOnHomePosition){

        // Fields are set before init runs, because loading the map objects reads timesPlayedStage
        // and later steps read maxEnemiesOnStage and stageMission.
        this.levelTiledMap = levelTiledMap;
        this.timeUntilNextEnemy = 10;
        this.maxEnemiesOnStage = maxEnemiesOnStage;
        this.currentLevelType = currentLevelType;
        this.currentLevelNumber = currentLevelNumber;
        this.missionBoard = missionBoard;
        this.stageMission = stageMission;
        this.timesPlayedStage = timesPlayedStage;

        collisionLayerMain = (TiledMapTileLayer) levelTiledMap.getLayers().get("collision_layer");
        collisionLayerShadow = (TiledMapTileLayer) levelTiledMap.getLayers().get("shadow_layer");

        robot = new Robot(this, robotType, robotHandType, defaultGameData, handOnHomePosition);

        worldBackground = new WorldBackground(currentLevelType);
        isLightOn = false;

        timeLeftUntilLetterAppear = 0;

        // init must run before alterObjectArrays, since generating enemies and converting coins
        // work on the arrays that init fills from the map.
        init();
        alterObjectArrays();
    }

//region Public Methods

    private void transformRandomCoinsToCollectibles() {

        // Stages without a mission, or without collectible goals, keep their map coins unchanged.
        if(this.stageMission == null ||  this.stageMission.getCollectibleMissions() == null) return;

        for (Mission.Collectible collectible : this.stageMission.getCollectibleMissions()) {

            // Shuffling first makes the chosen coins random. Only NORMAL coins are converted, so
            // coins already frozen, poisoned or jailed by the map are left alone. The check is on
            // state only, so a gem left NORMAL by the map can also be picked. If there are fewer
            // NORMAL coins than getCount, every NORMAL coin is converted. A count of 0 never
            // equals the running count after its first increment, so every NORMAL coin is
            // converted.
            if(collectible.getType() == COLLECTIBLE_TYPE.FROZEN_COIN){

                int currentCollectibleCount = 0;
                this.treasures.shuffle();

                for(Treasure t : this.treasures){

                    if(t.getState() != Treasure.TREASURE_STATE.NORMAL) continue;
                    t.setState(Treasure.TREASURE_STATE.FROZEN, true);
                    currentCollectibleCount++;

                    if(currentCollectibleCount == collectible.getCount()) break;
                }
            }

            // Same selection as the frozen case, but the chosen coins become POISONED.
            if(collectible.getType() == COLLECTIBLE_TYPE.POISONED_COIN){

                int currentCollectibleCount = 0;
                this.treasures.shuffle();

                for(Treasure t : this.treasures){

                    if(t.getState() != Treasure.TREASURE_STATE.NORMAL) continue;

                    t.setState(Treasure.TREASURE_STATE.POISONED, true);
                    currentCollectibleCount++;

                    if(currentCollectibleCount == collectible.getCount()) break;
                }
            }

            // Same selection again, but the chosen coins become JAILED.
            if(collectible.getType() == COLLECTIBLE_TYPE.JAILED_COIN){

                int currentCollectibleCount = 0;
                this.treasures.shuffle();

                for(Treasure t : this.treasures){

                    if(t.getState() != Treasure.TREASURE_STATE.NORMAL) continue;
                    t.setState(Treasure.TREASURE_STATE.JAILED, true);
                    currentCollectibleCount++;

                    if(currentCollectibleCount == collectible.getCount()) break;
                }
            }
        }
    }

    private void init() {

        pauseMoving = false;
        this.pauseAllEnemyMoving = false;
        enemies = new Array<EnemyBasic>();
        treasures = new Array<Treasure>();
        treasuresPositionOnMap = new Array<Position>();
        this.randomExtraTreasures = new Array<Treasure>();
        enemiesGates = new Array<EnemyGate>();
        this.switchesOnOff = new Array<SwitchOnOff>();
        this.bulbs = new Array<Bulb>();
        this.goldenSnitches = new Array<GoldenSnitch>();
        this.goldenSnitchGates = new Array<GoldenSnitchGate>();

        this.moles = new Array<Mole>();
        this.moleGates = new Array<MoleGate>();

        // New enemies may spawn by default until setAddNewEnemy(false) is called.
        setAddNewEnemy(true);

        loadMapObjectsToArrays();
    }

    /**
     * Runs once after the map is loaded. The order means the random coin conversion happens after
     * the bulb step and sees the coin states the map set.
     */
    private void alterObjectArrays() {
        generateEnemies(this.maxEnemiesOnStage);
        turnRandomBulbNextToLightOn();
        transformRandomCoinsToCollectibles();
    }

    private void loadMapObjectsToArrays() {

        // Gate ids follow the order of objects in the "enemies" layer, starting at 0. They stay
        // fixed after the array is shuffled, so addRandomEnemy can match gates by id.
        int gateIdCounter = 0;

        //Load enemies
        MapObjects enemiesObjects = levelTiledMap.getLayers().get("enemies").getObjects();

            // The "enemies" layer must exist and hold rectangle objects. Each object's name is a
            // comma-separated list of enemy types, and its optional "direction" property sets the
            // walking side.
            for (MapObject object : enemiesObjects) {
                RectangleMapObject rect = (RectangleMapObject) object;
                int x = (int) rect.getRectangle().x;
                int y = (int) rect.getRectangle().y;
                ENEMY_MOVE_DIRECTION direction = getEnemyDirection(object.getProperties().get("direction", String.class),x ,y);
                EnemyGate enemyGate = new EnemyGate();
                enemyGate.setGateId(gateIdCounter);
                enemyGate.setX(x);
                enemyGate.setY(y);
                enemyGate.setMoveDirection(direction);
                enemyGate.setEnemyTypes(convertStringToEnemyTypes(object.getName()));
                enemyGate.setEnemyOnStage(false);

                gateIdCounter++;

                enemiesGates.add(enemyGate);
            }

        //Load treasure
        MapObjects treasuresObjects = levelTiledMap.getLayers().get("treasure").getObjects();

            // Each "treasure" rectangle becomes a coin at its truncated integer corner. The same
            // spot is also kept in treasuresPositionOnMap. The object's name may then change its
            // gem type or state.
            for (MapObject object : treasuresObjects) {
                RectangleMapObject rect = (RectangleMapObject) object;
                Treasure t = new Treasure((int) rect.getRectangle().x, (int) rect.getRectangle().y);
                treasuresPositionOnMap.add(new Position((int) rect.getRectangle().x, (int) rect.getRectangle().y));

                checkForStartImproveTreasure(object, t);
                treasures.add(t);
            }

        //Load items
        if(levelTiledMap.getLayers().get("items") != null) {
            MapObjects itemObjects = levelTiledMap.getLayers().get("items").getObjects();

            // The "items" layer is optional. Object names "switch", "bulb", "golden_snitch" and
            // "mole_gate" create the matching object; any other name is ignored.
            for (MapObject object : itemObjects) {

                if (object.getName().equals("switch")) {

                    RectangleMapObject rect = (RectangleMapObject) object;
                    SwitchOnOff switchOnOff = new SwitchOnOff((int) rect.getRectangle().x, (int) rect.getRectangle().y);
                    switchesOnOff.add(switchOnOff);
                }
                else if (object.getName().equals("bulb")) {

                    RectangleMapObject rect = (RectangleMapObject) object;
                    Bulb bulb = new Bulb((int) rect.getRectangle().x, (int) rect.getRectangle().y);
                    bulbs.add(bulb);
                }
                else if(object.getName().equals("golden_snitch")){
                    RectangleMapObject rect = (RectangleMapObject) object;
                    GoldenSnitchGate goldenSnitchGate = new GoldenSnitchGate((int) rect.getRectangle().x, (int) rect.getRectangle().y);
                    goldenSnitchGates.add(goldenSnitchGate);
                }

                // A separate if rather than part of the else-if chain. The names are distinct, so
                // at most one branch still runs per object.
                if(object.getName().equals("mole_gate")){
                    RectangleMapObject rect = (RectangleMapObject) object;
                    MoleGate moleGate = new MoleGate((int) rect.getRectangle().x, (int) rect.getRectangle().y);
                    moleGates.add(moleGate);
                }
            }
        }
    }

    private void checkForStartImproveTreasure(MapObject object, Treasure t) {

        // Unnamed treasure objects keep whatever type and state the Treasure constructor gives
        // them.
        if(object.getName() == null) return;

        // A - Amethyst
        // R - Ruby
        // S - Sapphire
        // E - Emerald
        // D - Diamond

        if(object.getName().equals("a")) //Amethyst
        {
            // Gems are placed only on a stage's first plays; the check for timesPlayedStage above
            // 1 returns early and leaves an ordinary coin.
            if(this.timesPlayedStage > 1) return;
            t.setType(COLLECTIBLE_TYPE.AMETHYST);
            t.setState(Treasure.TREASURE_STATE.NORMAL, false);
        }
        else if(object.getName().equals("r")) //Ruby
        {
            if(this.timesPlayedStage > 1) return;
            t.setType(COLLECTIBLE_TYPE.RUBY);
            t.setState(Treasure.TREASURE_STATE.NORMAL, false);
        }
        else if(object.getName().equals("s")) //Sapphire
        {
            if(this.timesPlayedStage > 1) return;
            t.setType(COLLECTIBLE_TYPE.SAPPHIRE);
            t.setState(Treasure.TREASURE_STATE.NORMAL, false);
        }
        else if(object.getName().equals("e")) //Emerald
        {
            if(this.timesPlayedStage > 1) return;
            t.setType(COLLECTIBLE_TYPE.EMERALD);
            t.setState(Treasure.TREASURE_STATE.NORMAL, false);
        }
        else if(object.getName().equals("d")) //Diamond
        {
            if(this.timesPlayedStage > 1) return;
            t.setType(COLLECTIBLE_TYPE.DIAMOND);
            t.setState(Treasure.TREASURE_STATE.NORMAL, false);
        }
        else if(object.getName().equals("f")) //Frozen
        {
            // The frozen, poisoned and jailed markers apply no matter how often the stage was
            // played.
            t.setState(Treasure.TREASURE_STATE.FROZEN, false);
        }
        else if(object.getName().equals("p")) //Poisoned
        {
            t.setState(Treasure.TREASURE_STATE.POISONED, false);
        }
        else if(object.getName().equals("j")) //Jail
        {
            t.setState(Treasure.TREASURE_STATE.JAILED, false);
        }
    }

    /**
     * Adds up to Constants.GET_EXTRA_GOLD_VALUE new coins on distinct random map positions. The
     * shuffle is taken first and then the first N entries are used. For example, with 10 map
     * positions and a value larger than 10, all 10 positions get a new coin. The new coins join
     * treasures, so update and render handle them with the rest.
     */
    public void addExtraTreasuresOnStage(){

        this.treasuresPositionOnMap.shuffle();

        int drawTreasuresCount = Constants.GET_EXTRA_GOLD_VALUE;

        if(drawTreasuresCount > this.treasuresPositionOnMap.size){
            drawTreasuresCount = this.treasuresPositionOnMap.size;
        }

        for(int i=0; i<drawTreasuresCount; i++){
            Treasure t = new Treasure(this.treasuresPositionOnMap.get(i).getX(),
                    this.treasuresPositionOnMap.get(i).getY());

            this.treasures.add(t);
        }
    }

    /**
     * Splits on commas with any whitespace around them, so "x , y,z" gives "x", "y" and "z". Each
     * piece is passed to EnemyGate.ENEMY_TYPE.getNameByNumber.
     */
    private Array<EnemyGate.ENEMY_TYPE> convertStringToEnemyTypes(String namesWithComa) {

        List<String> enemyNames = Arrays.asList(namesWithComa.split("\\s*,\\s*"));

        Array<EnemyGate.ENEMY_TYPE> enemyTypes = new Array<EnemyGate.ENEMY_TYPE>();

        for(String enemy : enemyNames){
            enemyTypes.add(EnemyGate.ENEMY_TYPE.getNameByNumber(enemy));
        }

        return enemyTypes;
    }

    /**
     * Without a "direction" property the side comes from position. A gate at or left of half the
     * screen width walks RIGHT, and one further right walks LEFT.
     */
    private ENEMY_MOVE_DIRECTION getEnemyDirection(String direction, int x, int y ) {

        if( direction != null) {

            // The map loader unescapes the TMX's "&lt;" to "<", which moves LEFT. Every other
            // non-null value moves RIGHT.
            if(direction.equals("<"))
                return ENEMY_MOVE_DIRECTION.LEFT;
            else
                return ENEMY_MOVE_DIRECTION.RIGHT;

        } else {
            if(x <= Constants.SCREEN_WIDTH/2)
                return ENEMY_MOVE_DIRECTION.RIGHT;
            else
                return ENEMY_MOVE_DIRECTION.LEFT;
        }
    }

    /**
     * Shuffles the gates and puts one enemy on each of the first ceil(max / 2) gates. For example,
     * max 5 gives 3 enemies, max 4 gives 2, and max 0 gives none. The map needs at least that many
     * gates.
     */
    private void generateEnemies(int maxEnemiesOnStage) {

        this.enemiesGates.shuffle();

        // Dividing by 2.0 keeps the division in floating point so Math.ceil can round up. Integer
        // division would already have rounded 5 / 2 down to 2.
        int countToGenerate = (int) Math.ceil(maxEnemiesOnStage / 2.0);

        for(int i=0; i<countToGenerate; i++){

            EnemyGate moveGate = this.enemiesGates.get(i);
            this.enemiesGates.get(i).setEnemyOnStage(true);

            EnemyBasic enemy = new EnemyBasic(this, moveGate);
            this.enemies.add(enemy);
        }
    }

    /**
     * Collects the gates that have no enemy yet and picks one at random. It marks that gate as
     * occupied, spawns an enemy there and plays the appearance sound. It expects at least one free
     * gate; the only caller checks just the enemy count against maxEnemiesOnStage.
     */
    private void addRandomEnemy(){

        Array<EnemyGate> canAddEnemyGates = new Array<EnemyGate>();

        for(EnemyGate eg : this.enemiesGates){

            if(eg.isEnemyOnStage()) continue;

            canAddEnemyGates.add(eg);
        }

        canAddEnemyGates.shuffle();

        EnemyGate freshGate = canAddEnemyGates.get(0);

        // Finds the gate in enemiesGates with the same id and marks it occupied, so later
        // free-gate scans skip it.
        for(int i=0; i<this.enemiesGates.size; i++) {

            if(freshGate.getGateId() == this.enemiesGates.get(i).getGateId()){
                this.enemiesGates.get(i).setEnemyOnStage(true);
                break;
            }
        }

        freshGate.setEnemyOnStage(true);
        EnemyBasic enemy = new EnemyBasic(this, freshGate);
        this.enemies.add(enemy);

        AudioManager.instance.playWithDelay(Assets.instance.sounds.enemyAppear, 1f, 0.7f);
    }

    /**
     * Picks a random bulb that is neither on nor already marked next, and calls makeNextToBulbOn
     * on it. Returns false when there are no bulbs or every bulb is on or marked.
     */
    public boolean turnRandomBulbNextToLightOn(){

        if(this.bulbs == null || this.bulbs.size <=0) return false;

        this.bulbs.shuffle();

        for(Bulb b : this.bulbs){

            if(b.isBulbOn) continue;

            if(b.isNextToBulbOn) continue;

            b.makeNextToBulbOn();
            return true;
        }

        return false;
    }

    /**
     * Spreads golden snitches over the stage time; the snitch count is the GOLDEN_SNITCH mission's
     * max. In a normal stage, each wait is about the time still left divided by the snitches still
     * to come, plus or minus 2. In a challenge, each wait is about 10 seconds. The first snitch
     * always waits 2 to 5 seconds. Show times build up, so each snitch is queued for the sum of
     * all waits so far.
     */
    public void queueAllGoldenSnitch(boolean isChallenge){

        if(this.goldenSnitchGates.size == 0) return;

        int currentSnitchOnStage = getMaxSnitchOnStage();
        int stageTime =  this.stageMission.getStageTimer();
        // A timer of 0 is treated as a 120 second stage.
        if(stageTime == 0) stageTime = 120;
        stageTime = stageTime-15; // no snitch is queued in the last 15 seconds

        int snitchesBeforeThis = currentSnitchOnStage;
        int currentTotalQueueTime = 0;
        int snitchQueueTime = 0;

        for(int i=0; i<currentSnitchOnStage; i++){

            int remainingTimeForQueue = 0;

            // snitchesBeforeThis equals currentSnitchOnStage minus i, so it is at least 1 here and
            // the division cannot be by zero. Example: stage time 105 and 3 snitches. The first
            // snitch waits 4 (any value from 2 to 5), leaving 101. The second gets 101 / 2 = 50,
            // so about 48 to 52; say 50, leaving 51. The third gets about 51. The queue times are
            // then 4, 54 and 105.
            if(isChallenge == false)
                remainingTimeForQueue = stageTime / snitchesBeforeThis;
            else
                remainingTimeForQueue = 10; // 10sec

            if(i == 0)
                snitchQueueTime = GoldenSnitch.getRandomShowTime(2, 5);
            else
                snitchQueueTime = GoldenSnitch.getRandomShowTime(remainingTimeForQueue-2, remainingTimeForQueue+2);

            stageTime -= snitchQueueTime;
            snitchesBeforeThis -= 1;
            currentTotalQueueTime += snitchQueueTime;

            // Each snitch starts at a random snitch gate, so several may share the same gate.
            goldenSnitchGates.shuffle();
            GoldenSnitch goldenSnitch = new GoldenSnitch(
                    this.goldenSnitchGates.get(0).getX(),
                    this.goldenSnitchGates.get(0).getY(),
                    currentSnitchOnStage - i);

            goldenSnitch.queueShowing(currentTotalQueueTime);

            this.goldenSnitches.add(goldenSnitch);

            Gdx.app.log("snitchQueueTime", Integer.toString(snitchQueueTime) );
            Gdx.app.log("currentTotalQueueTime", Integer.toString(currentTotalQueueTime));
        }
    }


    /**
     * Returns the max of the first GOLDEN_SNITCH collectible mission, or 0 when there is none, in
     * which case queueAllGoldenSnitch queues nothing.
     */
    private  int getMaxSnitchOnStage()
    {
        for(Mission.Collectible c : this.stageMission.getCollectibleMissions())
        {
            if(c.getType() == COLLECTIBLE_TYPE.GOLDEN_SNITCH)
            {
                return c.getMax();
            }
        }

        return 0;
    }

    /**
     * Queues one mole at a random mole gate; stages without mole gates get none.
     */
    public void queueMole(){

        if(this.moleGates.size == 0) return;

        for(int i=0; i<1; i++){
            this.moleGates.shuffle();
            Mole mole = new Mole(moleGates.get(0).getX(), moleGates.get(0).getY());
            mole.queueShowing();
            this.moles.add(mole);
        }
    }

    /**
     * Poisons the closest collectible coin to the bomb, measured by straight-line distance from
     * each coin's start position. For example, a bomb at (100, 100) and a coin at (130, 140) are
     * 50 apart. Collected, poisoned, frozen and jailed coins are skipped. The poisoned-coin
     * mission count is then raised and shown on the mission board.
     */
    public void makeNearestTreasurePoisoned(Vector2 poisonBombPos){

        //Get nearest treasure
        if(this.treasures.size <= 0) return;
        Treasure nearestT = this.treasures.first();
        double calulatedDistance = Constants.SCREEN_HEIGHT.intValue(); //always smaller than this
        // nearestT starts as the first coin, which may not qualify, so this flag alone decides
        // whether any coin was really chosen.
        boolean tFound = false;

        for(Treasure t : this.treasures){
            if(t.isCollected()) continue;
            if(t.getState() == Treasure.TREASURE_STATE.POISONED) continue;
            if(t.getState() == Treasure.TREASURE_STATE.FROZEN) continue;
            if(t.getState() == Treasure.TREASURE_STATE.JAILED) continue;

            double a = Math.abs(t.startX - poisonBombPos.x);
            double b = Math.abs(t.startY - poisonBombPos.y);
            double c = Math.hypot(a, b);

            if(c < calulatedDistance){
                calulatedDistance = c;
                nearestT = t;
                tFound = true;
            }
        }

        if(tFound == false) return;

        nearestT.setState(Treasure.TREASURE_STATE.POISONED, true);
        AudioManager.instance.play(Assets.instance.sounds.treasurePoisoned);

        int currCount = this.stageMission.increaseItemCount(COLLECTIBLE_TYPE.POISONED_COIN);
        missionBoard.updateCollectibleText(currCount, COLLECTIBLE_TYPE.POISONED_COIN);
    }

    /**
     * With a 1 in 4 chance (draw from 1 to 4 equals 1), sets a letter timer of 5 to 20 seconds and
     * picks the stage letter. Calling it again while a letter is pending can replace both the
     * timer and the letter.
     */
    public void checkForLetterQueue(){

        final int limitToMakeCoinLetter = 4;

        Random r = new Random();
        int draw = r.nextInt(limitToMakeCoinLetter) + 1;

        if(draw == 1){
            timeLeftUntilLetterAppear = new Random().nextInt(16) + 5;

            this.stageRandomLetter = getStageRandomLetter();
        }
    }

    /**
     * Turns the first NORMAL gold coin in random order into the stage letter. If no such coin
     * exists, nothing happens.
     */
    private void makeRandomCoinLetter() {

        this.treasures.shuffle();

        for(Treasure t : this.treasures){

            if(t.getType() != COLLECTIBLE_TYPE.GOLD_COIN) continue;
            if(t.getState() != Treasure.TREASURE_STATE.NORMAL) continue;

            t.setCoinToLetterState(this.stageRandomLetter);

            return;
        }

    }

    private Character getStageRandomLetter() {

        ArrayList<Character> l = new ArrayList<Character>();
        l.add('d'); l.add('i'); l.add('g');

        Collections.shuffle(l);
        return l.get(0);
    }

    /**
     * (int)(Math.random() * 100) lies from 0 to 99, and the result is true for values 0 through
     * percent. So percent 30 succeeds for 31 of the 100 values, and percent 99 or more always
     * succeeds.
     */
    public boolean checkForPercentageChances(int percent){
        double n = Math.random() * 100;
        int intNum = (int) n;
        if (intNum <= percent) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Only ZOMBIE enemies have these timers; other enemy types are untouched.
     */
    public void pauseAllZombiesTimers(boolean pauseZombieTimers){

        for(EnemyBasic e : this.enemies){
            if(e.getEnemyType() == EnemyGate.ENEMY_TYPE.ZOMBIE) {
                e.setPauseZombieTimers(pauseZombieTimers);
            }
        }
    }

    public void stopAllZombiesTimers(){
        for(EnemyBasic e : this.enemies){
            if(e.getEnemyType() == EnemyGate.ENEMY_TYPE.ZOMBIE) {
                e.setStopZombieTimers(true);
            }
        }
    }

//endregion

    //region Game Loop Methods

    public void update(float deltaTime) {

        // Items, robot and treasures advance every frame. Enemies, and with them the spawn timer,
        // stand still while pauseMoving is set.
        updateItems(deltaTime);
        robot.update(deltaTime);
        updateTreasure(deltaTime);

        if(isPauseMoving() == false)
            updateEnemies(deltaTime);

        this.deltaTime = deltaTime;

        // The letter timer is checked only while positive, so makeRandomCoinLetter runs once, on
        // the frame it drops to zero or below.
        if(timeLeftUntilLetterAppear > 0){
            timeLeftUntilLetterAppear -= deltaTime;
            if(timeLeftUntilLetterAppear <= 0){
                //Add to random treasure letter to dig
                makeRandomCoinLetter();
            }
        }
    }

    /**
     * Draw order sets layering: background, items, robot, treasures, particle effects, then
     * enemies on top.
     */
    public void render(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {

        //BackgroundTemp
        worldBackground.render(batch);

        // Items
        renderItems(batch, skeletonRenderer);

        // Robot
        robot.render(batch, skeletonRenderer);

        //Treasure
        renderTreasure(batch, skeletonRenderer);

        //Effects
        ParticleManager.instance().renderEffects(batch, this.deltaTime);

        // Enemies
        renderEnemies(batch, skeletonRenderer);

    }

    //endregion

    //region Private Game Loop methods

    private void updateTreasure(float deltaTime) {
        for(Treasure t : this.treasures){
            t.update(deltaTime);
        }
    }

    private void updateItems(float deltaTime) {

        // Switches and bulbs keep animating while movement is paused. Golden snitches and moles
        // below are held still.
        for(SwitchOnOff s : switchesOnOff){
            s.update(deltaTime);
        }

        for(Bulb b : bulbs){
            b.update(deltaTime);
        }

        if(isPauseMoving() == false)
        {
            for(GoldenSnitch gs : this.goldenSnitches){
                gs.update(deltaTime);
            }
        }

        if(isPauseMoving() == false)
        {
            for(Mole m : this.moles){
                m.update(deltaTime);
            }
        }
    }

    private void updateEnemies(float deltaTime) {
        for(EnemyBasic e : this.enemies){
            e.update(deltaTime);
        }

        // A map with no gates never spawns more enemies.
        if(this.enemiesGates.size <= 0) return;

        // Spawning happens only below the enemy limit and while addNewEnemy is true. The countdown
        // also stops while either condition fails.
        if(this.enemies.size < maxEnemiesOnStage){

            if(this.isAddNewEnemy() == true)
            {
                this.timeUntilNextEnemy -= deltaTime;

                if(this.timeUntilNextEnemy <= 0){
                    addRandomEnemy();

                    this.timeUntilNextEnemy = calculateTimeUntilNextEnemy();
                }
            }
        }
    }

    /**
     * Returns 5.5 seconds plus 0.065 times a weight made of two parts. The stage part falls from
     * 70 toward 0 as currentLevelNumber nears Constants.NUMBER_STAGES. The crowd part is 30 scaled
     * by the share of the limit already on stage. Example at the last stage with 2 of 4 enemies:
     * stage part 0, crowd part 15, 15 × 0.065 = 0.975, so 6.475 seconds. Later stages and fewer
     * enemies shorten the delay.
     */
    private float calculateTimeUntilNextEnemy() {

        float timeUntilNextEnemy = 5.5f;
        float timeDifferencePercentage = 30f;
        float percentageBasedOnCurrentLevel;

        if(this.enemies.size > 0){
            timeDifferencePercentage = timeDifferencePercentage * ((float)this.enemies.size/(float)this.maxEnemiesOnStage);
        }

        percentageBasedOnCurrentLevel =  70f - 70f / Constants.NUMBER_STAGES * this.currentLevelNumber;

        float totalPercentage = percentageBasedOnCurrentLevel + timeDifferencePercentage;

        float timeDifference = 0.065f * totalPercentage;

        Gdx.app.log("thisStageWeight - enemyWeight", Float.toString(percentageBasedOnCurrentLevel) + " - " + Float.toString(timeDifferencePercentage));
        Gdx.app.log("totalPercentage", Float.toString(totalPercentage));
        Gdx.app.log("timeDifferencePercentage", Float.toString(timeDifference));

        timeUntilNextEnemy += timeDifference;

        Gdx.app.log("Time untill next enemy", Float.toString(timeUntilNextEnemy));
        return timeUntilNextEnemy;
    }

    //------------- RENDER

    private void renderTreasure(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {
        for(Treasure t : this.treasures){
            t.render(batch, skeletonRenderer);
        }
    }

    private void renderEnemies(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {

        for(EnemyBasic e : this.enemies){
            e.render(batch, skeletonRenderer);
        }
    }

    private void renderItems(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {

        for(SwitchOnOff s : switchesOnOff){
            s.render(batch);
        }

        for(Bulb b : bulbs){
            b.render(batch, skeletonRenderer);
        }

        for(GoldenSnitch gs : this.goldenSnitches){
            gs.render(batch, skeletonRenderer);
        }

        for(Mole m : this.moles){
            m.render(batch, skeletonRenderer);
        }
    }

    //endregion

    public void setAllEnemiesFrozen(boolean frozen) {

        // A time scale of 0 stops each enemy's Spine animation in place, and 1 restores normal
        // speed. pauseAllEnemyMoving is set alongside, so code that reads isPauseAllEnemyMoving
        // sees the freeze.
        if(frozen == true){

            for(EnemyBasic e : this.enemies){
                e.setFrozenAnimation(true);
                e.animationState.setTimeScale(0f);
            }

            this.setPauseAllEnemyMoving(true);

        } else {

            for(EnemyBasic e : this.enemies){
                e.setFrozenAnimation(false);
                e.animationState.setTimeScale(1f);
            }

            this.setPauseAllEnemyMoving(false);
        }
    }

    //region Get and Set Methods

    public boolean isAddNewEnemy() {
        return addNewEnemy;
    }

    public void setAddNewEnemy(boolean addNewEnemy) {
        this.addNewEnemy = addNewEnemy;
    }

    public boolean isPauseMoving(){
        return pauseMoving;
    }

    /**
     * Pausing movement also pauses or resumes the zombie timers, so both stay in step.
     */
    public void setPauseMoving(boolean pauseMoving) {
        this.pauseMoving = pauseMoving;

        this.pauseAllZombiesTimers(pauseMoving);
    }

    public boolean isPauseAllEnemyMoving() {
        return pauseAllEnemyMoving;
    }

    public void setPauseAllEnemyMoving(boolean pause) {
        this.pauseAllEnemyMoving = pause;
    }

    public boolean isLightOn() {
        return isLightOn;
    }

    /**
     * Sets only the flag; turnLights is the method that also shows or hides the shadow layer.
     */
    public void setLightOn(boolean lightOn) {
        isLightOn = lightOn;
    }

    public void turnLights(boolean lightOn) {

        // With no shadow layer, the call returns early and leaves isLightOn unchanged.
        if(collisionLayerShadow == null) return;

        isLightOn = lightOn;

        // Lights on hides the shadow tile layer, and lights off shows it again.
        if(isLightOn == true)
        {
            collisionLayerShadow.setVisible(false);
        }
        else {
            collisionLayerShadow.setVisible(true);
        }
    }

    //endregion

    //region Nested Classes

    class Position {
        int x;
        int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        /**
         * Integer map coordinate of a treasure spot, stored by loadMapObjectsToArrays and read
         * back by addExtraTreasuresOnStage.
         */
        public Position(int x, int y){
            this.x = x; this.y = y;
        }
    }

    //endregion
}
