/*
 * Keeps a fixed table of seven upgrades, each with a current level and a goal (the highest level
 * unlocked so far), and stores the levels under one preferences key. Race progress raises goals
 * through unlockForRace, which the static initializer calls with 0, so six upgrades reach goal 1
 * before any other call. Levels rise through mergeLevels or are overwritten by loadLevels. The
 * queries compare level with goal to tell whether any upgrade is open and whether the pouch
 * balance covers a next price.
 */
package com.soltenia.speedx.gamedata;

public final class UpgradeTable {

  private static LevelInfo [] upgrades =
  {
    new LevelInfo("flow_control", 2, 15, 30),
    new LevelInfo("strong_shields", 3, 15, 20, 35),
    new LevelInfo("add_shield_slot", 2, 25, 40),
    new LevelInfo("shields_recharger", 3, 20, 25, 35),
    new LevelInfo("tachyon_torpedo", 3, 15, 30, 45),
    new LevelInfo("phase_shift", 2, 25, 55),
    new LevelInfo("tachyon_boost", 2, 10, 15),
  }; 
  
  private static String statusKey = "__upgrades_status__";
  
  static { unlockForRace(0); }
  
  public static int [] getLevels() 
  {
    int [] res = new int[upgrades.length];
    for(int i = 0; i < upgrades.length; i++)
      res[i] = upgrades[i].level;
    return res;
  }
  
  public static void mergeLevels(int [] levels) 
  {
    boolean changed = false;
    for(int i = 0; i < upgrades.length && i < levels.length; i++)
    {
      // Each slot keeps the larger of stored and given level, so merging never lowers a level;
      // entries past the shorter array are ignored, e.g. stored 2 and given 1 keeps 2.
      int maxLevel = Math.max(levels[i], upgrades[i].level);
      // Once any slot rises, changed stays true, so one save follows the loop.
      if (changed || maxLevel != upgrades[i].level) changed = true;
      upgrades[i].level = maxLevel;
    }
    if (changed) saveLevels();
  }
  
  public static void saveLevels() 
  { Prefs.put(statusKey, getLevels()); }
  
  public static void loadLevels() 
  {
    int [] savedLevels = (int [])Prefs.get(statusKey);
    // A missing saved array leaves every level as is; slots past the saved array's length keep
    // their level, and nothing is saved here.
    if (null != savedLevels)
      for(int i = 0; i < upgrades.length && i < savedLevels.length; i++)
        upgrades[i].level = savedLevels[i];    
  }
  
  public static boolean hasAvailableUpgrade()
  {
    boolean res = false;
    for(int i = 0; i < upgrades.length; i++)
      if (upgrades[i].level < upgrades[i].goal) {
        res = true;break;
      }
    return res;
  }
  
  public static boolean canBuyUpgrade()
  { return canAfford(Prefs.getPouch().getBalance()); }

  /**
   * True when some unlocked upgrade below its goal has a next level priced within credits.
   */
  public static boolean canAfford(int credits)
  {
    for(int i = 0; i < upgrades.length; i++)
      if (upgrades[i].level < upgrades[i].goal && upgrades[i].getPrice() <= credits)
        return true;
    return false;
  }

  public static int getUpgradeCount() { return upgrades.length; }
  public static LevelInfo getUpgrade(int idx) { return upgrades[idx]; }
  
  public static LevelInfo findUpgrade(String name) {
    // Names match ignoring case; null is returned when no entry matches.
    LevelInfo res = null; 
    for(int i = 0; i < upgrades.length; i++)
      if (name.equalsIgnoreCase(upgrades[i].nameKey)) {
        res = upgrades[i]; break;
      }
    return res;
  }
  
  public static boolean unlockForRace(int num)
  {
    boolean newUnlocks = false;
    // the first levels are always available and are not reported as new
    raiseGoal("flow_control", 1);
    raiseGoal("add_shield_slot", 1);
    raiseGoal("shields_recharger", 1);
    raiseGoal("tachyon_torpedo", 1);
    raiseGoal("tachyon_boost", 1);
    raiseGoal("strong_shields", 1);
    
    // Goals only ever rise, so a lower race number never relocks; race 12, for example, raises
    // shields_recharger and strong_shields to 2 at once.
    if (num >= 7) newUnlocks |= raiseGoal("shields_recharger", 2);
    if (num >= 12) newUnlocks |= raiseGoal("strong_shields", 2);
    if (num >= 15) newUnlocks |= raiseGoal("phase_shift", 1);
    if (num >= 20) newUnlocks |= raiseGoal("flow_control", 2);
    if (num >= 24) newUnlocks |= raiseGoal("strong_shields", 3);
    if (num >= 26) newUnlocks |= raiseGoal("tachyon_torpedo", 2);
    if (num >= 33) newUnlocks |= raiseGoal("add_shield_slot", 2);
    if (num >= 36) newUnlocks |= raiseGoal("phase_shift", 2);
    if (num >= 38) newUnlocks |= raiseGoal("tachyon_boost", 2);
    if (num >= 40) newUnlocks |= raiseGoal("tachyon_torpedo", 3);
    if (num >= 42) newUnlocks |= raiseGoal("shields_recharger", 3);
    
    if (newUnlocks) System.out.println("NEW UNLOCKS ON RACE " + num);
    return newUnlocks;
  }
  
  private static boolean raiseGoal(String nameKey, int newGoal)
  {
    boolean changed = false;
    // nameKey must name a table entry, since findUpgrade returns null otherwise.
    LevelInfo upgrade = findUpgrade(nameKey); 
    if (upgrade.goal < newGoal) { changed = true; upgrade.goal = newGoal; }    
    return changed;
  }
  
}
