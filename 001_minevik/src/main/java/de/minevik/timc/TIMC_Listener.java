/*
 * Bukkit event listener that runs an arena game of traitors, detectives and innocents. Signs let
 * players join arenas or view their stats, chests and ender chests hand out weapons, a button
 * tests whether the presser is a traitor, and dead players leave zombie corpses that detectives
 * can inspect. All game state is shared with the plugin object: sets of living and dead players,
 * per-arena sets such as gameStarted and peacePeriod keyed by the arena number as a string, role
 * maps keyed by player name, and deadInfos keyed by corpse entity id. Players who die outside the
 * peace period become hidden, flying spectators who can neither build, drop, pick up, deal nor
 * take damage. Sign, spawn and used chest positions live in the plugin config under
 * Arenen.<arena>, while karma and traitor passes go through PlayerConfig.
 */
package de.minevik.timc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.kitteh.tag.PlayerReceiveNameTagEvent;
import org.kitteh.tag.TagAPI;

/**
 * Player membership, roles and corpses all live in collections on plugin; traitorTester is the
 * only game state this class keeps for itself.
 */
public class TIMC_Listener implements Listener {
    /**
     * Shared plugin instance whose player sets, role maps and config every handler reads and
     * writes.
     */
    public TIMC plugin;
    /**
     * Source for the chest item roll and for picking which player a VIP join pushes out.
     */
    public Random generator = new Random();

    /**
     * Set by giveItem to the inventory of the player it is serving; it is only read inside that
     * same call.
     */
    private Inventory inv;

    /**
     * Arena numbers, as strings, with a traitor test running. An arena is added when a test starts
     * and removed by the delayed task 140 ticks later, so each arena runs at most one test at a
     * time.
     */
    private List<String> traitorTester = new ArrayList<String>();

    /**
     * Keeps the plugin reference that every handler uses; no other setup happens here.
     */
    public TIMC_Listener(TIMC timv) {
        plugin = timv;
    }

    /**
     * Handles right-clicks on blocks: arena and stats signs, loot chests, ender chests and the
     * traitor tester button are each checked in turn against the same clicked block state.
     * Left-clicks and clicks on air fall through with no effect.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player p = event.getPlayer();
        // Players outside any game keep arena 0, so the peace-period and tester checks below then
        // look up the key "0".
        int arena = 0;
        if (plugin.playersIngame.contains(p)) {
            arena = plugin.getArena(p);
        }
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {

            // For RIGHT_CLICK_BLOCK the clicked block is set, so its state can be read without a
            // null check.
            BlockState zustand = event.getClickedBlock().getState();
            if (zustand instanceof Sign) {
                Sign schild = (Sign) zustand;
                // An arena sign has the plugin prefix on its first line and an arena number on its
                // second; the bold Stats sign shares the prefix and is excluded here.
                if (schild.getLine(0).equalsIgnoreCase(plugin.prefix_s) && !schild.getLine(1).equalsIgnoreCase(ChatColor.BOLD + "Stats")) {
                    // Integer.parseInt throws NumberFormatException if the second line is not a
                    // number; signs written by onSignChange hold a plain integer there. A normal
                    // join is open while the arena count is below maxPlayers, and at or above it
                    // only the VIP branch further down can let the player in.
                    if (plugin.playersAmount[Integer.parseInt(schild.getLine(1))] < plugin.maxPlayers) {

                        // The join checks run in this order: not already in a game, the arena's
                        // game not started yet, and the arena enabled in config; the first failing
                        // check decides which error message is sent.
                        if (!plugin.playersIngame.contains(p)) {
                            if (!plugin.gameStarted.contains(schild.getLine(1))) {
                                if (plugin.getConfig().getBoolean("Arenen." + schild.getLine(1) + ".enable")) {

                                    // The sign is rewritten only after playerJoinArena, so its
                                    // status line and its count line, for example "4/8" with four
                                    // players and maxPlayers 8, both reflect the arena as it
                                    // stands after the join.
                                    plugin.playerJoinArena(p, schild.getLines());

                                    // Schild updaten
                                    schild.setLine(2, plugin.getStatus(Integer.parseInt(schild.getLine(1))));
                                    schild.setLine(3, plugin.playersAmount[Integer.parseInt(schild.getLine(1))] + "/" + plugin.maxPlayers);
                                    schild.update();
                                } else {
                                    p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.closed")));
                                }
                            } else {
                                p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.RunningGame")));
                            }
                        } else {
                            p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.AlreadyIngame")));
                        }
                    } else {

                        // A full arena still admits holders of timc.join.vip, who take the place
                        // of a randomly chosen player already in it.
                        if (p.hasPermission("timc.join.vip")) {
                            if (!plugin.playersIngame.contains(p)) {
                                if (!plugin.gameStarted.contains(schild.getLine(1))) {
                                    if (plugin.getConfig().getBoolean("Arenen." + schild.getLine(1) + ".enable")) {
                                        // Zufaelligen Spieler aus der Arena des Schildes entfernen
                                        int signArena = Integer.parseInt(schild.getLine(1));
                                        // This branch runs only when playersAmount is at least
                                        // maxPlayers, and nextInt yields an index from 0 to
                                        // playersAmount minus one. With five players the pick is
                                        // one of players[arena][0] to players[arena][4], so the
                                        // array must hold a player at each index below the count.
                                        int kickInt = generator.nextInt(plugin.playersAmount[signArena]);
                                        Player kickPlayer = plugin.players[signArena][kickInt];
                                        // The removal runs before playerJoinArena, so the join is
                                        // processed with the chosen player already taken out.
                                        plugin.playerRemove(signArena, kickPlayer);

                                        plugin.playerJoinArena(p, schild.getLines());

                                        // Schild updaten
                                        schild.setLine(2, plugin.getStatus(Integer.parseInt(schild.getLine(1))));
                                        schild.setLine(3, plugin.playersAmount[Integer.parseInt(schild.getLine(1))] + "/" + plugin.maxPlayers);
                                        schild.update();
                                    } else {
                                        p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.closed")));
                                    }
                                } else {
                                    p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.RunningGame")));
                                }
                            } else {
                                p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.AlreadyIngame")));
                            }
                        } else {
                            p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.Full")));
                        }
                    }
                }
                // Any sign whose second line is the bold "Stats" text, as written by onSignChange,
                // reports the clicker's traitor pass count and karma from PlayerConfig; unlike the
                // join check, the first line is not compared here.
                if (schild.getLine(1).equalsIgnoreCase(ChatColor.BOLD + "Stats")) {
                    p.sendMessage(
                            ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD
                                    + ChatColor.translateAlternateColorCodes(
                                    '&',
                                    messages.getMessage("Arena.statsTP").replaceAll("%tp", PlayerConfig.getTraitorPass(p) + "")));
                    p.sendMessage(
                            ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD
                                    + ChatColor.translateAlternateColorCodes(
                                    '&',
                                    messages.getMessage("Arena.statsKarma").replaceAll("%karma",
                                            PlayerConfig.getKarma(p) + "")));
                }
            }
            // Chests hand out loot only to players in a game; for everyone else the chest opens as
            // usual.
            if (zustand instanceof Chest && plugin.playersIngame.contains(p)) {
                Chest kiste = (Chest) zustand;
                // rd is 1, 2 or 3, each a case of giveItem. When the player already holds the
                // rolled items, the click gives nothing and the chest stays closed.
                int rd = generator.nextInt(3) + 1;
                if (giveItem(rd, p)) {
                    // The chest block becomes air only after an item was given. kiste is a state
                    // snapshot, so saveChest can still read its location afterwards and record it
                    // for the arena.
                    kiste.getBlock().setType(Material.AIR);
                    saveChest(kiste, arena);
                    // TagAPI.refreshPlayer has this player's name tag sent again, so onNameTag is
                    // asked for the tag anew.
                    TagAPI.refreshPlayer(p);
                } else {
                    // Nothing is removed from the world or recorded in the config in this case.
                    event.setCancelled(true);
                }
            }
            // The ender chest gives one iron sword, but only once the arena's game is running and
            // its peace period is over.
            if (zustand.getBlock().getType() == Material.ENDER_CHEST && plugin.playersIngame.contains(p)) {
                if (plugin.gameStarted.contains(arena + "") && plugin.playersIngame.contains(p) && !plugin.peacePeriod.contains(arena + "")) {

                    // Any iron sword, worn or not, counts.
                    if (!p.getInventory().contains(Material.IRON_SWORD)) {

                        // As with normal chests, the block is removed and its position stored,
                        // here under enderkisten with its own counter.
                        zustand.getBlock().setType(Material.AIR);
                        p.getInventory().addItem(new ItemStack(Material.IRON_SWORD));
                        p.updateInventory();
                        saveEnderChest(zustand.getBlock(), arena);
                    }

                } else {
                    // Before the game starts or during the peace period, the player is told so and
                    // the chest is kept from opening.
                    if (plugin.playersIngame.contains(p)) {
                        p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.UsedEnderChest")));
                        event.setCancelled(true);
                    }
                }
            }
            // The traitor tester is a stone or wooden button with two redstone lamps placed
            // relative to it; pressing it reports, after a delay, whether the presser is a
            // traitor.
            if (zustand.getBlock().getType() == Material.STONE_BUTTON || zustand.getBlock().getType() == Material.WOOD_BUTTON) {
                // Players who are not in a game pass this gate silently: none of the inner cases
                // applies to them, so the press is neither cancelled nor answered. For players in
                // a game the inner order is peace period, then dead, then a test already running.
                if (!plugin.playersIngame.contains(p) || plugin.peacePeriod.contains(arena + "") || plugin.playersIngameDead.contains(p) || traitorTester.contains(arena + "")) {
                    if (plugin.peacePeriod.contains(arena + "")) {
                        event.setCancelled(true);
                        p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.TesterTooEarly")));
                    } else if (plugin.playersIngameDead.contains(p)) {
                        event.setCancelled(true);
                        p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.TesterDead")));
                    } else if (traitorTester.contains(arena + "")) {
                        event.setCancelled(true);
                        p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.TesterFull")));
                    }
                    return;
                }

                int posX = zustand.getBlock().getLocation().getBlockX();
                int posY = zustand.getBlock().getLocation().getBlockY();
                int posZ = zustand.getBlock().getLocation().getBlockZ();

                // Both lamps sit at x minus 2 and y plus 2 from the button, one at z minus 1 and
                // one at z plus 2; for a button at (100, 64, 50) they are at (98, 66, 49) and (98,
                // 66, 52).
                final Block lampR = p.getLocation().getWorld().getBlockAt(posX - 2, posY + 2, posZ - 1);
                final Block lampL = p.getLocation().getWorld().getBlockAt(posX - 2, posY + 2, posZ + 2);

                // Copied into a final local so the delayed task can use it.
                final int arenaID = arena;

                // The test runs only while both lamps are off. Nothing in this class switches them
                // back off, so after a traitor has lit them, later presses on that button stop
                // here without a message.
                if (lampR.getType() != Material.REDSTONE_LAMP_OFF || lampL.getType() != Material.REDSTONE_LAMP_OFF) {
                    return;
                }

                plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + ChatColor.GOLD + " " + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.TesterJoin").replaceAll("%player", p.getName())), arena);
                // Marking the arena before scheduling keeps a second press in the same arena from
                // starting another test until the task clears the mark.
                traitorTester.add(arena + "");

                // 140 ticks is seven seconds at the usual 20 ticks per second;
                // scheduleSyncDelayedTask runs the task on the main server thread, where block and
                // player changes are allowed.
                plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    public void run() {
                        // The role is read when the task runs, not at the press, so a traitor who
                        // died and was removed from traitors in the meantime tests as innocent.
                        if (plugin.traitors.containsKey(p.getName())) {
                            lampR.setType(Material.REDSTONE_LAMP_ON);
                            lampL.setType(Material.REDSTONE_LAMP_ON);
                            plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.TesterTraitor").replaceAll("%player", p.getName())),
                                    arenaID);
                        } else {
                            plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.TesterInnocent").replaceAll("%player", p.getName())),
                                    arenaID);
                        }
                        // Cleared in both outcomes so the next test in this arena can start; the
                        // lamps keep whatever state was set.
                        traitorTester.remove(arenaID + "");
                    }
                }, 140L);
            }
        }
    }

    /**
     * On a player's first join, creates an empty YAML file under plugins/TIMC/players and seeds
     * karma and traitor pass by adding zero to each; it also tells players with timc.warnOnUpdate
     * when plugin.update is set.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        final Player p = event.getPlayer();
        final File playerFile = new File("plugins/TIMC/players", p.getName() + ".yml");

        // Seeding runs only when the file did not exist, so returning players keep their stored
        // values; a failed createNewFile skips the seeding and is only logged.
        if (!playerFile.exists()) {
            try {
                playerFile.createNewFile();
                PlayerConfig.addKarma(p, 0);
                PlayerConfig.addTraitorPass(p, 0);
            } catch (IOException e) {
                System.out.println(plugin.prefix_c + " The configfile of '" + p.getName() + "' couldn't be created!");
                e.printStackTrace();
            }
        }
        if (p.hasPermission("timc.warnOnUpdate")) {
            if (plugin.update) {
                p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD
                        + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NewVersion")));
                p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD
                        + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.UpdateNote")));
            }
        }
    }

    /**
     * A player leaving mid-game is handed to playerRemove; living players are announced to the
     * arena, while dead spectators leave without a message.
     */
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        if (plugin.playersIngame.contains(p)) {
            // The arena number is read before playerRemove runs, since the message afterwards
            // still needs it.
            int arena = plugin.getArena(p);
            plugin.playerRemove(arena, p);
            plugin.sendArenaMessage(
                    ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD
                            + ChatColor.translateAlternateColorCodes(
                            '&',
                            messages.getMessage("Arena.PlayerLeft").replaceAll(
                                    "%player", p.getName())), arena);

        } else if (plugin.playersIngameDead.contains(p)) {
            int arena = plugin.getArena(p);
            plugin.playerRemove(arena, p);
        }

    }

    /**
     * Gives at most one item per call and reports whether anything was given. The roll decides
     * which items are allowed and in what order: 1 tries bow then wooden sword, 2 tries wooden
     * then stone sword, 3 tries bow then stone sword. With roll 3 and a bow already held, the
     * player gets a stone sword; with roll 1 while holding both a bow and a wooden sword the
     * result is false, even without a stone sword.
     */
    public boolean giveItem(int zahl, Player p) {
        inv = p.getInventory();
        if (!inv.contains(Material.BOW) && (zahl == 1 || zahl == 3)) {
            p.closeInventory();
            // The bow comes with a full stack of 64 arrows.
            p.getInventory().addItem(new ItemStack(Material.ARROW, 64));
            p.getInventory().addItem(new ItemStack(Material.BOW));
            p.updateInventory();
            return true;
        } else if (!inv.contains(Material.WOOD_SWORD) && (zahl == 2 || zahl == 1)) {
            p.closeInventory();
            p.getInventory().addItem(new ItemStack(Material.WOOD_SWORD));
            p.updateInventory();
            return true;
        } else if (!inv.contains(Material.STONE_SWORD) && (zahl == 3 || zahl == 2)) {
            p.closeInventory();
            p.getInventory().addItem(new ItemStack(Material.STONE_SWORD));
            p.updateInventory();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records a used chest under Arenen.<arena>.kisten, using the stored count as the next free
     * index and then raising it: with anzahl 2, the new entry goes to kisten.2 and anzahl becomes
     * 3. A missing count starts the index at 0.
     */
    public void saveChest(Chest kiste, int arena) {
        int anzahlKisten = 0;
        if (plugin.getConfig().contains("Arenen." + arena + ".kisten.anzahl")) {
            anzahlKisten = plugin.getConfig().getInt("Arenen." + arena + ".kisten.anzahl");
        }
        // The count and the new entry are only in memory until the single saveConfig call at the
        // end, which writes the whole config file for each opened chest.
        plugin.getConfig().set("Arenen." + arena + ".kisten.anzahl", anzahlKisten + 1);
        int posX = kiste.getLocation().getBlockX();
        int posY = kiste.getLocation().getBlockY();
        int posZ = kiste.getLocation().getBlockZ();
        String world = kiste.getLocation().getWorld().getName();

        plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".posX", posX);
        plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".posY", posY);
        plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".posZ", posZ);
        plugin.getConfig().set("Arenen." + arena + ".kisten." + anzahlKisten + ".world", world);
        plugin.saveConfig();
    }

    /**
     * Same counting scheme as saveChest, but under the separate enderkisten section, so chest and
     * ender chest indices run independently.
     */
    public void saveEnderChest(Block kiste, int arena) {
        int anzahlKisten = 0;
        if (plugin.getConfig().contains("Arenen." + arena + ".enderkisten.anzahl")) {
            anzahlKisten = plugin.getConfig().getInt("Arenen." + arena + ".enderkisten.anzahl");
        }

        plugin.getConfig().set("Arenen." + arena + ".enderkisten.anzahl", anzahlKisten + 1);
        int posX = kiste.getLocation().getBlockX();
        int posY = kiste.getLocation().getBlockY();
        int posZ = kiste.getLocation().getBlockZ();
        String world = kiste.getLocation().getWorld().getName();

        plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".posX", posX);
        plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".posY", posY);
        plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".posZ", posZ);
        plugin.getConfig().set("Arenen." + arena + ".enderkisten." + anzahlKisten + ".world", world);
        plugin.saveConfig();

    }

    /**
     * Chooses how one receiving player (getPlayer) sees the tag of one named player, and each
     * later matching rule overwrites the tag set before it. The order is plain name, yellow for
     * players in a game, bold dark red when both are traitors, green for any detective, then aqua
     * for innocents seen by a traitor. So a detective looks green to everyone, while a traitor
     * sees fellow traitors in red and innocents in aqua.
     */
    @EventHandler
    public void onNameTag(PlayerReceiveNameTagEvent event) {
        event.setTag(event.getNamedPlayer().getName());
        if (plugin.playersIngame.contains(event.getNamedPlayer())) {
            event.setTag(ChatColor.YELLOW + event.getNamedPlayer().getName());
        }
        if (plugin.traitors.containsKey(event.getNamedPlayer().getName()) && plugin.traitors.containsKey(event.getPlayer().getName())) {
            event.setTag(ChatColor.DARK_RED + "" + ChatColor.BOLD + event.getNamedPlayer().getName());
        }
        if (plugin.detectives.containsKey(event.getNamedPlayer().getName())) {
            event.setTag(ChatColor.GREEN + event.getNamedPlayer().getName());
        }
        if (plugin.innocents.containsKey(event.getNamedPlayer().getName()) && plugin.traitors.containsKey(event.getPlayer().getName())) {
            event.setTag(ChatColor.AQUA + event.getNamedPlayer().getName());
        }
    }

    /**
     * Dead players cannot hurt anything, and players in a game take no damage from players or
     * arrows during their arena's peace period. Damage to a player in a game from any other
     * entity, such as a mob, is always cancelled.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        int arena = 0;
        Entity opfer = event.getEntity();
        Entity damager = event.getDamager();

        if (damager instanceof Player) {
            Player d = (Player) damager;
            if (plugin.playersIngameDead.contains(d)) {
                event.setCancelled(true);
                return;
            }
        }
        // Arrows count like player hits whoever shot them; outside the peace period such hits go
        // through.
        if (opfer instanceof Player && (damager instanceof Player || damager instanceof Arrow)) {
            Player p = (Player) opfer;
            if (plugin.playersIngame.contains(p)) {
                arena = plugin.getArena(p);
            }
            if (plugin.playersIngame.contains(p) && plugin.peacePeriod.contains(arena + "")) {
                event.setCancelled(true);
            }
        } else if (opfer instanceof Player) {
            Player p = (Player) opfer;
            if (plugin.playersIngame.contains(p)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Makes corpse zombies, meaning those whose entity id is a key in deadInfos, and dead
     * spectators immune to every kind of damage, not only damage from entities.
     */
    @EventHandler
    public void onEntityGetDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof Zombie) {
            Zombie zombie = (Zombie) entity;
            if (plugin.deadInfos.containsKey(zombie.getEntityId() + "")) {
                event.setCancelled(true);
            }
        }
        if (entity instanceof Player) {
            Player p = (Player) entity;
            if (plugin.playersIngameDead.contains(p)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * A death in a running game outside the peace period turns the player into a spectator: a
     * zombie corpse is left at the death spot, roles and karma are settled, and the player is sent
     * to the arena's game spawn. Deaths during the peace period only send the player back to the
     * game spawn.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        final Player p = event.getEntity().getPlayer();
        // Captured before any teleport so the corpse appears where the player died.
        final Location spawnLoc = p.getLocation();

        if (plugin.playersIngame.contains(p) && !plugin.peacePeriod.contains(plugin.getArena(p) + "")) {
            int arena = plugin.getArena(p);
            plugin.playersIngameDead.add(p);
            // The remaining count is playersAmount minus one, read before playerRemove runs
            // further down; with six players counted, the message reports 5.
            plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.PlayerDead")).replaceAll("%alivePlayers", (String.valueOf(plugin.playersAmount[arena] - 1))),
                    arena);
            event.setDeathMessage("");
            // The zombie serves as the corpse; its entity id, as a string, keys deadInfos so the
            // damage and right-click handlers can recognise it.
            final Entity entity = Bukkit.getWorld(p.getLocation().getWorld().getName()).spawnEntity(spawnLoc, EntityType.ZOMBIE);
            // The role label is taken before the role maps are cleared below; the same labels are
            // compared when karma is settled and shown to detectives.
            String type = "Unschuldiger";
            if (plugin.traitors.containsKey(p.getName())) {
                type = "Terrorist";
            } else if (plugin.detectives.containsKey(p.getName())) {
                type = "Detektiv";
            }
            if (p.getKiller() != null) {
                // Stored as "victim/killer/role", with "unknown" when there is no killer;
                // onEntityRightclickEntity splits it on "/" into these three parts.
                plugin.deadInfos.put(entity.getEntityId() + "", p.getName() + "/" + p.getKiller().getName() + "/" + type);
            } else {
                plugin.deadInfos.put(entity.getEntityId() + "", p.getName() + "/" + "unknown" + "/" + type);
            }
            Zombie zombie = (Zombie) entity;
            zombie.setCanPickupItems(false);
            zombie.setTarget((LivingEntity) entity);
            // 1200 ticks is one minute, after which the corpse's health is set to zero.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                public void run() {
                    zombie.setHealth(0.0);
                }
            }, 1200L);

            // The else-if chain removes the victim from the first role map that holds it.
            if (plugin.traitors.containsKey(p.getName())) {
                plugin.traitors.remove(p.getName());
            } else if (plugin.detectives.containsKey(p.getName())) {
                plugin.detectives.remove(p.getName());
            } else if (plugin.innocents.containsKey(p.getName())) {
                plugin.innocents.remove(p.getName());
            }
            // Karma for the killer by role pair: traitors gain 10 for an innocent and 20 for a
            // detective, plus 2 or 3 points through plugin.pc, and lose 50 for a fellow traitor.
            // Detectives and innocents lose 10 for an innocent and 50 for a detective, and gain 10
            // or 20 respectively for a traitor. A killer found in no role map gets nothing.
            if (p.getKiller() != null) {
                if (plugin.traitors.containsKey(p.getKiller().getName())) {
                    if (type.equalsIgnoreCase("Unschuldiger")) {
                        PlayerConfig.addKarma(p.getKiller(), 10);
                        plugin.pc.addPoint(p.getKiller(), 2);
                    } else if (type.equalsIgnoreCase("Detektiv")) {
                        PlayerConfig.addKarma(p.getKiller(), 20);
                        plugin.pc.addPoint(p.getKiller(), 3);
                    } else if (type.equalsIgnoreCase("Terrorist")) {
                        PlayerConfig.remKarma(p.getKiller(), 50);
                    }
                } else if (plugin.detectives.containsKey(p.getKiller().getName())) {
                    if (type.equalsIgnoreCase("Unschuldiger")) {
                        PlayerConfig.remKarma(p.getKiller(), 10);
                    } else if (type.equalsIgnoreCase("Terrorist")) {
                        PlayerConfig.addKarma(p.getKiller(), 10);
                    } else if (type.equalsIgnoreCase("Detektiv")) {
                        PlayerConfig.remKarma(p.getKiller(), 50);
                    }
                } else if (plugin.innocents.containsKey(p.getKiller().getName())) {
                    if (type.equalsIgnoreCase("Unschuldiger")) {
                        PlayerConfig.remKarma(p.getKiller(), 10);
                    } else if (type.equalsIgnoreCase("Terrorist")) {
                        PlayerConfig.addKarma(p.getKiller(), 20);
                    } else if (type.equalsIgnoreCase("Detektiv")) {
                        PlayerConfig.remKarma(p.getKiller(), 50);
                    }
                }
                // The experience level shows karma, updated here for the killer and below for the
                // victim.
                p.getKiller().setLevel(PlayerConfig.getKarma(p.getKiller()));
            }
            p.setLevel(PlayerConfig.getKarma(p));
            TagAPI.refreshPlayer(p);

            // The spawn is built from integer config values, so the player lands on whole block
            // coordinates.
            Location deathLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString(
                    "Arenen." + arena + ".spawn.game.world")), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posY"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.pitch"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.yaw"));
            p.teleport(deathLoc);

            // playerRemove is called after the player has been added to playersIngameDead at the
            // start of this branch and moved to the game spawn.
            plugin.playerRemove(arena, p);
        } else if (plugin.playersIngame.contains(p) && plugin.peacePeriod.contains(plugin.getArena(p) + "")) {
            int arena = plugin.getArena(p);
            Location gameLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString(
                    "Arenen." + arena + ".spawn.game.world")), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posY"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.pitch"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.yaw"));
            p.teleport(gameLoc);
            event.setDeathMessage("");
        }
    }

    /**
     * While in a game, only commands starting with /timc or /traitor run; the prefix test also
     * lets /traitorshop and anything else starting with those letters through. Holders of
     * timc.useCommandsWhileIngame are exempt.
     */
    @EventHandler
    public void onPlayerUseCommand(PlayerCommandPreprocessEvent event) {
        Player p = event.getPlayer();
        if (plugin.playersIngame.contains(p) && !event.getMessage().startsWith("/timc") && ! event.getMessage().startsWith("/traitor")
                && !event.getMessage().startsWith("/traitorshop") && !p.hasPermission("timc.useCommandsWhileIngame")) {
            p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.CommandsNotAllowed")));
            event.setCancelled(true);
        }
    }

    /**
     * Living and dead players in a game cannot break blocks.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event){
        if(plugin.playersIngame.contains(event.getPlayer()) || plugin.playersIngameDead.contains(event.getPlayer())){
            event.setCancelled(true);
        }
    }
    /**
     * Living and dead players in a game cannot place blocks.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event){
        if(plugin.playersIngame.contains(event.getPlayer()) || plugin.playersIngameDead.contains(event.getPlayer())){
            event.setCancelled(true);
        }
    }

    /**
     * HIGHEST priority runs after lower-priority listeners, so the respawn location set here
     * replaces theirs. Outside the peace period the player leaves playersIngame and respawns at
     * the game spawn in survival mode with flight allowed, hidden from every online player.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        final Player p = event.getPlayer();

        if (plugin.playersIngame.contains(p) && !plugin.peacePeriod.contains(plugin.getArena(p) + "")) {
            p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.FlyNow")));
            int arena = plugin.getArena(p);
            plugin.playersIngame.remove(p);
            p.setGameMode(GameMode.SURVIVAL);
            p.setAllowFlight(true);
            Location deathLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString(
                    "Arenen." + arena + ".spawn.game.world")), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posY"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.pitch"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.yaw"));
            event.setRespawnLocation(deathLoc);

            // Hiding happens once at respawn; players who come online later are not covered by
            // this loop.
            for(Player players : plugin.getServer().getOnlinePlayers()){
                players.hidePlayer(p);
            }
        } else if (plugin.playersIngame.contains(p) && plugin.peacePeriod.contains(plugin.getArena(p) + "")) {
            int arena = plugin.getArena(p);
            Location gameLoc = new Location(Bukkit.getWorld(plugin.getConfig().getString(
                    "Arenen." + arena + ".spawn.game.world")), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posX"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posY"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.posZ"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.pitch"), plugin.getConfig().getInt(
                    "Arenen." + arena + ".spawn.game.yaw"));
            event.setRespawnLocation(gameLoc);
        }
    }

    //ENTITY INTERACTION
    @EventHandler
    public void onEntityRightclickEntity(PlayerInteractEntityEvent event) {
        // A detective who holds a stick and is not dead identifies a corpse by right-clicking its
        // zombie: the whole arena learns the victim and role, only the detective learns the
        // killer, and the corpse is removed.
        Entity target = event.getRightClicked();
        Player p = event.getPlayer();
        if (target instanceof Zombie) {
            Zombie leiche = (Zombie) target;
            if (plugin.deadInfos.containsKey(leiche.getEntityId() + "") && (plugin.detectives.containsKey(p.getName()) && p.getItemInHand().getType() == Material.STICK && !plugin.playersIngameDead.contains(p))) {
                // The loop looks for the key equal to the zombie id; since the keys are digit
                // strings, the case-insensitive compare acts as plain equality.
                for (String key : plugin.deadInfos.keySet()) {
                    if (key.equalsIgnoreCase(leiche.getEntityId() + "")) {
                        String[] infos = plugin.deadInfos.get(key).split("/");
                        Player deadPlayer = Bukkit.getPlayer(infos[0]);
                        // infos[0] is the victim, infos[2] the role label and infos[1] the killer
                        // name or "unknown".
                        String message = ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.DeadPlayerDetect")).replaceAll("%player", infos[0]);
                        message = message.replaceAll("%type", infos[2]);
                        plugin.sendArenaMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + message, plugin.getArena(p));
                        p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD
                                + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Arena.DeadPlayerKilledBy")).replaceAll("%killer", infos[1]));
                        // With the entry gone, the zombie no longer counts as a corpse for reading
                        // or for damage immunity; the return right after leaves the loop, so
                        // iteration does not go on over the changed key set.
                        plugin.deadInfos.remove(key);
                        plugin.deadInfos.remove(plugin.getArena(deadPlayer) + "");
                        leiche.setHealth(0.0);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Dead spectators cannot drop items.
     */
    @EventHandler
    public void onDropItem(PlayerDropItemEvent event){
        if(plugin.playersIngameDead.contains(event.getPlayer())){
            event.setCancelled(true);
        }
    }

    /**
     * Dead spectators cannot pick up items either, so they cannot collect weapons or loot lying in
     * the arena.
     */
    @EventHandler
    public void onPlayerPickupItem(PlayerPickupItemEvent event){
        if(plugin.playersIngameDead.contains(event.getPlayer())){
            event.setCancelled(true);
        }
    }

    //SIGN CREATE
    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        // Turns a typed "[TIMC] <number>" sign into an arena join sign for holders of
        // TIMC.lobbysign.create, and "[TIMC] stats" into a stats sign; both texts are compared
        // case-insensitively.
        Player p = event.getPlayer();
        if (event.getLine(0).equalsIgnoreCase("[TIMC]") && !event.getLine(1).equalsIgnoreCase("stats")) {
            if (p.hasPermission("TIMC.lobbysign.create")) {
                String[] lines = event.getLines();
                int posX = 0;
                int posY = 0;
                int posZ = 0;
                String world = "";

                try {
                    // The number is parsed before any line is changed; a bad value breaks the sign
                    // and tells the player, and nothing is written to the config.
                    int arena = Integer.parseInt(lines[1]);

                    event.setLine(0, plugin.prefix_s);
                    // Writing back the parsed value normalises the line, so "07" becomes "7" and
                    // the config key below is Arenen.7.
                    event.setLine(1, arena + "");
                    // New signs start as not joinable, showing zero players.
                    event.setLine(2, ChatColor.RED + "[NotJoinable]");
                    event.setLine(3, "0/" + plugin.maxPlayers);

                    // Location
                    posX = event.getBlock().getLocation().getBlockX();
                    posY = event.getBlock().getLocation().getBlockY();
                    posZ = event.getBlock().getLocation().getBlockZ();
                    world = event.getBlock().getWorld().getName();
                } catch (NumberFormatException e) {
                    event.getBlock().breakNaturally();
                    p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.IllegalInteger")));
                    return;
                }

                // save to cfg
                plugin.getConfig().set("Arenen." + event.getLine(1) + ".sign.posX", posX);
                plugin.getConfig().set("Arenen." + event.getLine(1) + ".sign.posY", posY);
                plugin.getConfig().set("Arenen." + event.getLine(1) + ".sign.posZ", posZ);
                plugin.getConfig().set("Arenen." + event.getLine(1) + ".sign.world", world);
                plugin.getConfig().set("Arenen." + event.getLine(1) + ".enable", false);
                plugin.saveConfig();
            } else {
                // Without the permission the sign is broken and dropped as an item.
                event.getBlock().breakNaturally();
                p.sendMessage(ChatColor.DARK_RED + plugin.prefix_p + " " + ChatColor.GOLD + ChatColor.translateAlternateColorCodes('&', messages.getMessage("Errors.NoPermission")));
            }
        }
        // Stats signs need no permission; their second line becomes the bold Stats text that
        // onPlayerInteract looks for.
        if (event.getLine(0).equalsIgnoreCase("[TIMC]") && event.getLine(1).equalsIgnoreCase("stats")) {
            event.setLine(0, plugin.prefix_s);
            event.setLine(1, ChatColor.BOLD + "Stats");
            event.setLine(2, "");
            event.setLine(3, "");
        }
    }

    /**
     * Food level stays fixed for players in a game.
     */
    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event){
        HumanEntity entity = event.getEntity();
        // The event's entity is a HumanEntity, so it is narrowed to Player before the set lookup.
        if(entity instanceof Player) {
            Player p = (Player) entity;
            if(plugin.playersIngame.contains(p)){
                event.setCancelled(true);
            }
        }
    }
}
