/*
 * Bootstraps the mod on NeoForge. One Create registrate is built when the class loads, with a
 * default creative tab and a tooltip factory. The constructor then passes the mod bus to that
 * registrate and to each registration helper, registers the configs, and attaches listeners for
 * client setup, capabilities, payloads, the datapack registry and data generation. It ends by
 * writing a long list of English translations through the same registrate. Later, when the bus
 * fires those events, registerPayloads declares one required channel and three optional ones.
 * doClientStuff then installs the horn's item property, the model partials and the Ponder plugin.
 */
package com.vallaren.ulicraftmod;

import com.mojang.logging.LogUtils;
import com.vallaren.mechanicals.utility.RegistrateLangBuilder;
import com.vallaren.ulicraftmod.diminv.DimensionGroupRegistration;
import com.vallaren.ulicraftmod.infrastructure.config.MConfigs;
import com.vallaren.ulicraftmod.infrastructure.data.ModDataGen;
import com.vallaren.ulicraftmod.parkour.ParkourBoxesPayload;
import com.vallaren.ulicraftmod.parkour.client.ParkourOutlines;
import com.vallaren.ulicraftmod.ponders.ModPonderPlugin;
import com.vallaren.ulicraftmod.registrate.ModBlockEntities;
import com.vallaren.ulicraftmod.registrate.ModBlocks;
import com.vallaren.ulicraftmod.registrate.ModCreativeTabs;
import com.vallaren.ulicraftmod.registrate.ModDisplaySources;
import com.vallaren.ulicraftmod.registrate.ModFluids;
import com.vallaren.ulicraftmod.registrate.ModInstruments;
import com.vallaren.ulicraftmod.registrate.ModItems;
import com.vallaren.ulicraftmod.registrate.ModPartials;
import com.vallaren.ulicraftmod.registrate.ModSounds;
import com.vallaren.ulicraftmod.uligames.BindApplyPayload;
import com.vallaren.ulicraftmod.uligames.BindEditorPayload;
import com.vallaren.ulicraftmod.uligames.PanelPayload;
import com.vallaren.ulicraftmod.uligames.client.BindListScreen;
import com.vallaren.ulicraftmod.uligames.client.PanelListScreen;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.KineticStats;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod("ulicraftmod")
public class UlicraftMod {

    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create("ulicraftmod")
            .defaultCreativeTab(ModCreativeTabs.MAIN_TAB.getKey());

    static {
        // Runs once during class initialisation, right after REGISTRATE is assigned, because
        // static initialisers run in the order they are written. It therefore runs before every
        // register call in the constructor. For each item, the factory builds a modifier that
        // first adds the item description in Create's standard palette and then appends kinetic
        // stats. KineticStats.create can return null when it has nothing to add. mapNull turns
        // that null into a modifier that does nothing, so the andThen chain never calls through a
        // null link.
        REGISTRATE.setTooltipModifierFactory(item -> new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE)
                .andThen(TooltipModifier.mapNull(KineticStats.create(item))));
    }

    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public UlicraftMod(IEventBus modEventBus, ModContainer modContainer) {
        // Connects the registrate to the mod bus. The entries it collects are only handed to the
        // game when the bus fires its registry events, and that happens after this constructor
        // returns. So anything added to REGISTRATE further down this constructor is still
        // registered, because registration waits for those events and not for this call. Removing
        // this line would leave every registrate entry declared but never registered.
        REGISTRATE.registerEventListeners(modEventBus);
        // This helper receives the bus itself, so whatever it registers is attached to the mod bus
        // from inside that class rather than through the registrate. The registrate read the tab
        // key from the same class at load time.
        ModCreativeTabs.register(modEventBus);
        // Helpers called with no argument get no access to the bus through this call. Each one
        // runs exactly once here, in the order written, while the mod is being constructed and
        // before any registry event has fired.
        ModDisplaySources.register();
        // Blocks come before items and block entities in this sequence. Keep any new helper
        // between the registrate hook-up and the end of the constructor, because that is the only
        // window this class gives for declarations.
        ModBlocks.register();
        // Item declarations happen here. The tooltip factory set up in the static block is already
        // in place by the time this runs.
        ModItems.register();

        // Block entities are declared after the blocks and items they may refer to. This is the
        // last argument-free helper before the bus-taking sound and instrument helpers.
        ModBlockEntities.register();

        // Sounds get the bus directly, like the creative tabs. The subtitle text for the horn
        // comes from the ulicraftmod.subtitle.cuerno_de_uli key in the lang list below.
        ModSounds.register(modEventBus);
        // Instruments are registered right after sounds and also receive the bus. The lang list
        // supplies the display name under instrument.ulicraftmod.cuerno_de_uli, so renaming the
        // instrument means renaming that key as well.
        ModInstruments.register(modEventBus);
        // Fluids are the last helper in the sequence and, like blocks and items, receive no bus
        // argument.
        ModFluids.register();

        // Config registration needs both the loading context and this mod's container.
        // ModLoadingContext.get() returns the context of the mod currently being constructed,
        // which is this mod only while this constructor is running. Moving the call into a later
        // event handler could hand it a different mod's context.
        MConfigs.register(ModLoadingContext.get(), modContainer);
        // addListener works out the event type from the parameter of the referenced method, so
        // doClientStuff only receives FMLClientSetupEvent. The loader fires that event only on a
        // physical client, so a dedicated server never runs the item property, partial or Ponder
        // code.
        modEventBus.addListener(this::doClientStuff);
        // The capability handler is an instance method reference, bound to this mod object created
        // by the loader. Like the other listeners here, it is attached in the constructor so it is
        // in place before the bus fires the event.
        modEventBus.addListener(this::registerCapabilities);
        // Payload types must be declared while RegisterPayloadHandlersEvent is being fired.
        // Without this listener, none of the channels below would exist, and neither side could
        // encode or decode those payloads.
        modEventBus.addListener(this::registerPayloads);
        // A static method reference. Its event type also comes from its own parameter, so this
        // line adds nothing beyond subscribing DimensionGroupRegistration to that event.
        modEventBus.addListener(DimensionGroupRegistration::onNewDataPackRegistry);

        // The data generation entry point is attached like the other listeners. Its event type is
        // taken from ModDataGen.gatherData's parameter.
        modEventBus.addListener(ModDataGen::gatherData);

        // Runs last in the constructor, after all register helpers. It writes its strings through
        // the same static registrate that registrate() returns.
        generateLangEntries();
    }

    /**
     * Each addRaw pairs a translation key with its literal English text, grouped by feature under
     * the comment headers. The values use %s placeholders that the game's translatable text fills
     * in order, so the number and order of arguments at each call site must match. For example,
     * ulicraftmod.parkour.checkpoint with arguments 2, 5 and a time reads "Checkpoint 2/5 - "
     * followed by that time. kit_denied ends in %s%s, so its third argument is placed directly
     * after the kit name with no space.
     */
    private void generateLangEntries(){
        // The game shows a key with no translation as the bare key text, so a key renamed here
        // must also be renamed wherever it is looked up. Several keys carry the same English text
        // under different prefixes, such as players_only for parkour, pvparena and uligames, and
        // board_updated for three board kinds. Each one is a separate key, and callers ask for the
        // full key. Texts such as the 600-second countdown limit are only display wording and
        // enforce nothing themselves.
        new RegistrateLangBuilder("ulicraftmod", registrate())
            .addRaw("config.jade.plugin_ulicraftmod.ulicraftmod_data", "Ulicraft")
            .addRaw("ulicraftmod.subtitle.cuerno_de_uli", "Cuerno de Uli")
            .addRaw("instrument.ulicraftmod.cuerno_de_uli", "Cuerno de Uli")
            // Parkour
            .addRaw("ulicraftmod.parkour.bar", "%s - %s")
            .addRaw("ulicraftmod.parkour.started", "Run started: %s")
            .addRaw("ulicraftmod.parkour.checkpoint", "Checkpoint %s/%s - %s")
            .addRaw("ulicraftmod.parkour.splits", "Splits: %s")
            .addRaw("ulicraftmod.parkour.abort_death", "You died; run aborted.")
            .addRaw("ulicraftmod.parkour.abort_dimension", "You changed dimension; run aborted.")
            .addRaw("ulicraftmod.parkour.abort_gone", "Your course was removed; run aborted.")
            .addRaw("ulicraftmod.parkour.left", "You left your run on %s - no time recorded")
            .addRaw("ulicraftmod.parkour.no_run", "You have no run in progress")
            .addRaw("ulicraftmod.parkour.players_only", "Only players can do that")
            .addRaw("ulicraftmod.parkour.teleported", "Teleported to the start of %s")
            .addRaw("ulicraftmod.parkour.no_start", "Course %s has no start box")
            .addRaw("ulicraftmod.parkour.no_dimension", "The dimension of course %s is not loaded")
            .addRaw("ulicraftmod.parkour.defined", "Set %s of course %s")
            .addRaw("ulicraftmod.parkour.deleted", "Deleted course %s")
            .addRaw("ulicraftmod.parkour.not_found", "No course named %s")
            .addRaw("ulicraftmod.parkour.not_runnable", "Course %s is not runnable yet: it needs a distinct start and finish")
            .addRaw("ulicraftmod.parkour.list", "Courses (%s): %s")
            .addRaw("ulicraftmod.parkour.list_empty", "No courses defined")
            .addRaw("ulicraftmod.parkour.board_header", "Leaderboard - %s")
            .addRaw("ulicraftmod.parkour.board_row", "%s. %s - %s")
            .addRaw("ulicraftmod.parkour.board_empty", "No times recorded for %s yet")
            .addRaw("ulicraftmod.parkour.board_reset", "Cleared the leaderboard of %s")
            .addRaw("ulicraftmod.parkour.corner1", "Corner 1: %s")
            .addRaw("ulicraftmod.parkour.target", "Target: %s")
            .addRaw("ulicraftmod.parkour.selected", "Selected course %s")
            .addRaw("ulicraftmod.parkour.no_course_selected", "No course selected - use /parkour select <name>")
            .addRaw("ulicraftmod.parkour.status", "%s | %s | %s")
            .addRaw("ulicraftmod.parkour.placed", "Set %s of %s (%sx%sx%s)")
            .addRaw("ulicraftmod.parkour.refused_overlap", "Refused: that box overlaps %s of %s")
            .addRaw("ulicraftmod.parkour.wrong_dimension", "Refused: %s is in %s, you are in %s")
            .addRaw("ulicraftmod.parkour.cross_course", "Warning: this box overlaps %s")
            .addRaw("ulicraftmod.parkour.info_header", "%s [%s] %s")
            .addRaw("ulicraftmod.parkour.info_row", "%s  %s %s %s  %sx%sx%s")
            .addRaw("ulicraftmod.parkour.check_header", "%s:")
            .addRaw("ulicraftmod.parkour.check_row", "  %s")
            .addRaw("ulicraftmod.parkour.check_clean", "No problems found")
            .addRaw("ulicraftmod.parkour.check_count", "%s problems")
            .addRaw("ulicraftmod.parkour.reset", "Back to checkpoint %s")
            .addRaw("ulicraftmod.parkour.reset_death", "You died - back to checkpoint %s")
            .addRaw("ulicraftmod.parkour.reset_runaway",
                "This course looks misconfigured - a reset region overlaps a respawn point. Run aborted.")
            .addRaw("ulicraftmod.parkour.bail_countdown", "Bailing out in %s...")
            .addRaw("ulicraftmod.parkour.bailed", "Left %s - no time recorded")
            .addRaw("ulicraftmod.parkour.board_bound", "This board now shows %s")
            .addRaw("ulicraftmod.parkour.no_board_here", "No parkour leaderboard at %s")
            .addRaw("ulicraftmod.parkour.board_updated", "Board updated")
            .addRaw("ulicraftmod.parkour.no_board", "Look at a parkour leaderboard block first")
            .addRaw("ulicraftmod.display_source.parkour_leaderboard", "Parkour Leaderboard")
            .addRaw("ulicraftmod.parkour.removed", "Removed %s %s of %s; %s remain")
            .addRaw("ulicraftmod.parkour.no_such_box", "%s has no %s %s")
            .addRaw("ulicraftmod.parkour.no_checkpoints", "%s has no checkpoints to undo")
            .addRaw("ulicraftmod.parkour.erased", "Erased %s of %s at %s")
            .addRaw("ulicraftmod.parkour.nothing_here", "Nothing of %s to erase at %s")
            // PvP arenas
            .addRaw("ulicraftmod.pvparena.players_only", "Only players can do that")
            .addRaw("ulicraftmod.pvparena.kit_created", "Saved kit %s")
            .addRaw("ulicraftmod.pvparena.kit_deleted", "Deleted kit %s")
            .addRaw("ulicraftmod.pvparena.kit_not_found", "No kit named %s")
            .addRaw("ulicraftmod.pvparena.kit_empty", "Refused: hold the kit's gear first, your inventory is empty")
            .addRaw("ulicraftmod.pvparena.kit_list", "Kits (%s): %s")
            .addRaw("ulicraftmod.pvparena.kit_list_empty", "No kits defined")
            .addRaw("ulicraftmod.pvparena.kit_selected", "Your kit is now %s")
            .addRaw("ulicraftmod.pvparena.restored", "Your match was interrupted - your inventory has been restored")
            .addRaw("ulicraftmod.pvparena.stashed", "Stashed your inventory")
            .addRaw("ulicraftmod.pvparena.unstashed", "Restored your inventory")
            .addRaw("ulicraftmod.pvparena.no_stash", "You have nothing stashed")
            .addRaw("ulicraftmod.pvparena.already_stashed", "You already have a stashed inventory")
            .addRaw("ulicraftmod.pvparena.refused", "Refused: %s")
            .addRaw("ulicraftmod.pvparena.arena_created", "Created arena %s - set its region, lobby, mode and spawns next")
            .addRaw("ulicraftmod.pvparena.arena_exists", "An arena named %s already exists")
            .addRaw("ulicraftmod.pvparena.arena_removed", "Removed arena %s")
            .addRaw("ulicraftmod.pvparena.arena_not_found", "No arena named %s")
            .addRaw("ulicraftmod.pvparena.arena_list", "Arenas (%s): %s")
            .addRaw("ulicraftmod.pvparena.arena_list_empty", "No arenas defined")
            .addRaw("ulicraftmod.pvparena.arena_info_header", "%s [%s]")
            .addRaw("ulicraftmod.pvparena.arena_info_row", "  %s: %s")
            .addRaw("ulicraftmod.pvparena.arena_info_problem", "  %s")
            .addRaw("ulicraftmod.pvparena.arena_ready", "Ready to play")
            .addRaw("ulicraftmod.pvparena.arena_not_ready", "Not ready:")
            .addRaw("ulicraftmod.pvparena.region_set", "Set the region of %s to %s in %s")
            .addRaw("ulicraftmod.pvparena.lobby_set", "Set the lobby of %s to %s")
            .addRaw("ulicraftmod.pvparena.mode_set", "Arena %s now runs %s (%s)")
            .addRaw("ulicraftmod.pvparena.mode_unknown", "No usable arena mode with id %s")
            .addRaw("ulicraftmod.pvparena.marker_added", "Added %s to %s as %s #%s")
            .addRaw("ulicraftmod.pvparena.marker_removed", "Removed %s marker %s of %s; %s remain")
            .addRaw("ulicraftmod.pvparena.markers_cleared", "Removed all %s %s markers of %s")
            .addRaw("ulicraftmod.pvparena.marker_none", "%s has no %s marker %s")
            .addRaw("ulicraftmod.pvparena.marker_none_at_all", "%s has no %s markers")
            .addRaw("ulicraftmod.pvparena.marker_list_header", "Markers of %s")
            .addRaw("ulicraftmod.pvparena.marker_list_row", "  %s")
            .addRaw("ulicraftmod.pvparena.marker_list_empty", "%s has no markers")
            .addRaw("ulicraftmod.pvparena.bad_team", "No such team %s; use red or blue")
            .addRaw("ulicraftmod.pvparena.kit_allowed", "%s now allows kit %s")
            .addRaw("ulicraftmod.pvparena.kit_denied", "%s no longer allows kit %s%s")
            .addRaw("ulicraftmod.pvparena.kit_already_allowed", "%s already allows kit %s")
            .addRaw("ulicraftmod.pvparena.kit_not_allowed", "%s does not list kit %s")
            .addRaw("ulicraftmod.pvparena.modes_header", "Arena modes (%s):")
            .addRaw("ulicraftmod.pvparena.modes_row", "  %s - %s")
            .addRaw("ulicraftmod.pvparena.modes_empty", "No usable arena modes are loaded")
            .addRaw("ulicraftmod.pvparena.queued", "Queued for %s (%s waiting)")
            .addRaw("ulicraftmod.pvparena.queue_cleared", "%s was removed - you are no longer queued")
            .addRaw("ulicraftmod.pvparena.joined", "You are in the match on %s")
            .addRaw("ulicraftmod.pvparena.join_failed", "Could not put you into %s - it is missing a kit, a spawn or its dimension")
            .addRaw("ulicraftmod.pvparena.left", "You left %s")
            .addRaw("ulicraftmod.pvparena.player_joined", "%s joined the match")
            .addRaw("ulicraftmod.pvparena.player_left", "%s left the match")
            .addRaw("ulicraftmod.pvparena.match_started", "Match on %s starting with %s players")
            .addRaw("ulicraftmod.pvparena.match_start_forced", "Started the match on %s")
            .addRaw("ulicraftmod.pvparena.match_over", "The match on %s is over")
            .addRaw("ulicraftmod.pvparena.bar_countdown", "%s - starting in %s")
            .addRaw("ulicraftmod.pvparena.timer", "%s")
            .addRaw("ulicraftmod.pvparena.out_of_bounds", "Stay inside the arena")
            .addRaw("ulicraftmod.pvparena.player_died", "%s died")
            .addRaw("ulicraftmod.pvparena.player_killed", "%s was killed by %s")
            .addRaw("ulicraftmod.pvparena.eliminated", "You are out - watch the rest of the match")
            .addRaw("ulicraftmod.pvparena.eliminated_lobby", "You are out - back to the lobby")
            .addRaw("ulicraftmod.pvparena.respawning", "Respawning in %s...")
            .addRaw("ulicraftmod.pvparena.match_won", "%s wins on %s")
            .addRaw("ulicraftmod.pvparena.match_draw", "The match on %s is a draw")
            .addRaw("ulicraftmod.pvparena.you_won", "You won!")
            .addRaw("ulicraftmod.pvparena.you_lost", "You lost")
            .addRaw("ulicraftmod.pvparena.you_drew", "A draw")
            .addRaw("ulicraftmod.pvparena.requeued", "You hold %s - queued for the next round")
            .addRaw("ulicraftmod.pvparena.bar_duel", "%s vs %s - %s")
            .addRaw("ulicraftmod.pvparena.bar_duel_open", "%s vs %s")
            .addRaw("ulicraftmod.pvparena.bar_ffa", "%s leads with %s - %s")
            .addRaw("ulicraftmod.pvparena.bar_ffa_open", "No kills yet - %s")
            .addRaw("ulicraftmod.pvparena.team_red", "RED")
            .addRaw("ulicraftmod.pvparena.team_blue", "BLUE")
            .addRaw("ulicraftmod.pvparena.team_joined", "You are on %s")
            .addRaw("ulicraftmod.pvparena.bar_tdm", "RED %s - %s BLUE - %s")
            .addRaw("ulicraftmod.pvparena.bar_tdm_open", "RED %s - %s BLUE")
            .addRaw("ulicraftmod.pvparena.stats_header", "Arena stats for %s")
            .addRaw("ulicraftmod.pvparena.stats_record", "  %s wins in %s matches")
            .addRaw("ulicraftmod.pvparena.stats_combat", "  %s kills, %s deaths (K/D %s)")
            .addRaw("ulicraftmod.pvparena.stats_streak", "  Killstreak %s (best %s)")
            .addRaw("ulicraftmod.pvparena.stats_hold", "  Duel hold %s (best %s)")
            .addRaw("ulicraftmod.pvparena.stats_kit", "  Kit: %s")
            .addRaw("ulicraftmod.pvparena.stats_unknown", "%s has never played in an arena")
            .addRaw("ulicraftmod.pvparena.top_header", "Top %s by %s")
            .addRaw("ulicraftmod.pvparena.top_row", "  %s. %s - %s %s")
            .addRaw("ulicraftmod.pvparena.top_empty", "Nobody has any %s yet")
            .addRaw("ulicraftmod.pvparena.board_bound", "This board now ranks by %s")
            .addRaw("ulicraftmod.pvparena.no_board_here", "No pvp leaderboard at %s")
            .addRaw("ulicraftmod.pvparena.board_updated", "Board updated")
            .addRaw("ulicraftmod.pvparena.no_board", "Look at a pvp leaderboard block first")
            .addRaw("ulicraftmod.pvparena.bad_metric", "No such metric %s; use wins or kills")
            .addRaw("ulicraftmod.display_source.pvp_leaderboard", "PvP Leaderboard")
            // Arena setup wand
            .addRaw("ulicraftmod.pvparena.selected", "Selected arena %s")
            .addRaw("ulicraftmod.pvparena.wand_status", "%s | %s | %s | %s")
            .addRaw("ulicraftmod.pvparena.wand_target", "Target: %s")
            .addRaw("ulicraftmod.pvparena.wand_team", "Team: %s")
            .addRaw("ulicraftmod.pvparena.wand_no_team", "Refused: %s markers are not team-tagged")
            .addRaw("ulicraftmod.pvparena.wand_no_arena", "No arena selected - use /pvparena select <name>")
            .addRaw("ulicraftmod.pvparena.wand_corner1", "Corner 1: %s")
            .addRaw("ulicraftmod.pvparena.wand_region_set", "Set the region of %s (%sx%sx%s)")
            .addRaw("ulicraftmod.pvparena.wand_marker_added", "Added %s to %s as %s #%s")
            .addRaw("ulicraftmod.pvparena.wand_marker_erased", "Erased %s #%s of %s (%s)")
            .addRaw("ulicraftmod.pvparena.wand_nothing_here", "Nothing of %s to erase at %s")
            .addRaw("ulicraftmod.pvparena.wand_region_only", "Only the region of %s is here - it cannot be erased, re-place it with two clicks")
            .addRaw("ulicraftmod.pvparena.wand_wrong_dimension", "Refused: %s is in %s, you are in %s")
            // KOTH
            .addRaw("ulicraftmod.pvparena.koth_holder", "%s is holding the hill")
            .addRaw("ulicraftmod.pvparena.koth_contested", "The hill is contested")
            .addRaw("ulicraftmod.pvparena.bar_koth", "%s leads with %s - %s")
            .addRaw("ulicraftmod.pvparena.bar_koth_open", "Hill unclaimed - %s")
            .addRaw("ulicraftmod.pvparena.bar_koth_contested", "Hill contested! %s leads with %s - %s")
            .addRaw("ulicraftmod.pvparena.bar_koth_contested_open", "Hill contested - %s")
            // CTF
            .addRaw("ulicraftmod.pvparena.ctf_taken", "%s took the %s flag")
            .addRaw("ulicraftmod.pvparena.ctf_dropped", "The %s flag was dropped")
            .addRaw("ulicraftmod.pvparena.ctf_returned", "The %s flag was returned")
            .addRaw("ulicraftmod.pvparena.ctf_captured", "%s captured the %s flag for %s")
            .addRaw("ulicraftmod.pvparena.ctf_state_home", "home")
            .addRaw("ulicraftmod.pvparena.ctf_state_taken", "taken")
            .addRaw("ulicraftmod.pvparena.ctf_state_dropped", "dropped")
            .addRaw("ulicraftmod.pvparena.bar_ctf", "RED %s - %s BLUE - %s (R %s / B %s)")
            .addRaw("ulicraftmod.pvparena.bar_ctf_open", "RED %s - %s BLUE (R %s / B %s)")
            // Payload
            .addRaw("ulicraftmod.pvparena.payload_checkpoint", "Checkpoint %s of %s - %s seconds added")
            .addRaw("ulicraftmod.pvparena.payload_delivered", "%s delivered the payload")
            .addRaw("ulicraftmod.pvparena.bar_payload_pushing", "%s pushing - %s - %s")
            .addRaw("ulicraftmod.pvparena.bar_payload_contested", "Cart contested - %s - %s")
            .addRaw("ulicraftmod.pvparena.bar_payload_stalled", "Cart stalled - %s - %s")
            // Bindings
            .addRaw("ulicraftmod.uligames.players_only", "Only players can do that")
            .addRaw("ulicraftmod.uligames.reward_saved", "Saved reward %s: %s item(s), %s points")
            .addRaw("ulicraftmod.uligames.reward_empty", "Refused: hold the reward's items first, or give it a point amount")
            .addRaw("ulicraftmod.uligames.reward_deleted", "Deleted reward %s")
            .addRaw("ulicraftmod.uligames.reward_not_found", "No reward named %s")
            .addRaw("ulicraftmod.uligames.reward_list_header", "Rewards (%s):")
            .addRaw("ulicraftmod.uligames.reward_list_row", "  %s - %s item(s), %s points")
            .addRaw("ulicraftmod.uligames.reward_list_empty", "No rewards defined")
            .addRaw("ulicraftmod.uligames.bad_trigger", "No trigger %s for %s; valid: %s")
            .addRaw("ulicraftmod.uligames.bad_policy", "No policy %s; valid: %s")
            .addRaw("ulicraftmod.uligames.threshold_required",
                "Refused: %s needs a threshold - /uligames bind %s %s %s <threshold> %s %s")
            .addRaw("ulicraftmod.uligames.threshold_unused",
                "Refused: %s fires or it does not - it takes no threshold")
            .addRaw("ulicraftmod.uligames.limited_needs_max",
                "Refused: limited needs a daily maximum - add it after the policy")
            .addRaw("ulicraftmod.uligames.bound", "%s on %s now pays %s (%s)")
            .addRaw("ulicraftmod.uligames.unbound", "Removed %s rule(s) from %s on %s")
            .addRaw("ulicraftmod.uligames.unbound_one", "%s on %s no longer pays %s")
            .addRaw("ulicraftmod.uligames.not_bound", "Nothing is bound to %s on %s")
            .addRaw("ulicraftmod.uligames.no_panel", "Your client cannot show the panel - use the /uligames commands")
            // The admin panel
            .addRaw("sidebar_button.ulicraftmod.ulicraft_panel", "Ulicraft admin panel")
            .addRaw("ulicraftmod.panel.title", "Ulicraft")
            .addRaw("ulicraftmod.panel.bindings", "Reward bindings")
            .addRaw("ulicraftmod.panel.bindings.desc", "Medal tiers, triggers and policies")
            .addRaw("ulicraftmod.panel.bind_new", "New binding")
            .addRaw("ulicraftmod.panel.bind_delete", "Delete")
            .addRaw("ulicraftmod.panel.rewards", "Reward library")
            .addRaw("ulicraftmod.panel.rewards.desc", "What a binding pays out")
            .addRaw("ulicraftmod.panel.reward_new", "New reward")
            .addRaw("ulicraftmod.panel.reward_new.desc", "Captures everything you are holding")
            .addRaw("ulicraftmod.panel.reward_test", "Test")
            .addRaw("ulicraftmod.panel.reward_delete", "Delete")
            .addRaw("ulicraftmod.panel.reward_points", "%s points")
            .addRaw("ulicraftmod.panel.reward_more", "+%s more")
            .addRaw("ulicraftmod.panel.reward_nothing", "pays nothing")
            .addRaw("ulicraftmod.panel.courses", "Courses")
            .addRaw("ulicraftmod.panel.courses.desc", "Parkour courses and what is wrong with them")
            .addRaw("ulicraftmod.panel.course", "Course %s")
            .addRaw("ulicraftmod.panel.course_ok", "runnable in %s, %s checkpoint(s)")
            .addRaw("ulicraftmod.panel.course_check", "Check every course")
            .addRaw("ulicraftmod.panel.course_check.desc", "Prints the audit to chat")
            .addRaw("ulicraftmod.panel.course_tp", "Teleport to the start")
            .addRaw("ulicraftmod.panel.course_resetboard", "Clear the leaderboard")
            .addRaw("ulicraftmod.panel.course_resetboard.desc", "Drops every time, all-time and seasonal")
            .addRaw("ulicraftmod.panel.course_delete", "Delete the course")
            .addRaw("ulicraftmod.panel.course_delete.desc", "Geometry only - the times survive")
            .addRaw("ulicraftmod.panel.arenas", "Arenas")
            .addRaw("ulicraftmod.panel.arenas.desc", "PvP arenas, their modes and their readiness")
            .addRaw("ulicraftmod.panel.arena", "Arena %s")
            .addRaw("ulicraftmod.panel.arena_ok", "ready - %s")
            .addRaw("ulicraftmod.panel.arena_new", "New arena")
            .addRaw("ulicraftmod.panel.arena_new.desc", "Then give it a region, a lobby, a mode and spawns")
            .addRaw("ulicraftmod.panel.arena_start", "Start the match now")
            .addRaw("ulicraftmod.panel.arena_start.desc", "With whoever is queued")
            .addRaw("ulicraftmod.panel.arena_setmode", "Set the mode")
            .addRaw("ulicraftmod.panel.arena_setmode.desc", "An arena_mode id - /pvparena modes lists them")
            .addRaw("ulicraftmod.panel.arena_allowkit", "Allow a kit")
            .addRaw("ulicraftmod.panel.arena_allowkit.desc", "An empty allowlist means every kit")
            .addRaw("ulicraftmod.panel.arena_denykit", "Deny a kit")
            .addRaw("ulicraftmod.panel.arena_remove", "Remove the arena")
            .addRaw("ulicraftmod.panel.arena_remove.desc", "Refused while a match is running")
            .addRaw("ulicraftmod.panel.kits", "Kit library")
            .addRaw("ulicraftmod.panel.kits.desc", "The gear an arena hands out")
            .addRaw("ulicraftmod.panel.kit_new", "New kit")
            .addRaw("ulicraftmod.panel.kit_new.desc", "Captures everything you are holding")
            .addRaw("ulicraftmod.panel.kit_select", "Wear this one")
            .addRaw("ulicraftmod.panel.kit_delete", "Delete")
            .addRaw("ulicraftmod.panel.kit_yours", "your kit")
            .addRaw("ulicraftmod.panel.contests", "Contests")
            .addRaw("ulicraftmod.panel.contests.desc", "Build-offs and events, and which are awaiting a verdict")
            .addRaw("ulicraftmod.panel.contest", "Contest %s")
            .addRaw("ulicraftmod.panel.contest_missing", "No contest named %s")
            .addRaw("ulicraftmod.panel.contest_new", "New contest")
            .addRaw("ulicraftmod.panel.contest_new.desc", "An id, then the name broadcasts will say")
            .addRaw("ulicraftmod.panel.contest_start", "Start the contest")
            .addRaw("ulicraftmod.panel.contest_start.desc", "Announces it and opens the roster")
            .addRaw("ulicraftmod.panel.contest_end", "End the contest")
            .addRaw("ulicraftmod.panel.contest_end.desc", "Freezes the roster - the verdict comes afterwards")
            .addRaw("ulicraftmod.panel.contest_award", "Award the contest")
            .addRaw("ulicraftmod.panel.contest_award.desc", "Roster names, space separated - blank closes it as a draw")
            .addRaw("ulicraftmod.panel.contest_set", "Change a setting")
            .addRaw("ulicraftmod.panel.contest_set.desc", "name, duration, metric, dir, maxplayers, countdown, joinduringlive")
            .addRaw("ulicraftmod.panel.contest_delete", "Delete the contest")
            .addRaw("ulicraftmod.panel.contest_delete.desc", "Definition only - its board is kept")
            .addRaw("ulicraftmod.panel.contest_score", "Set the score")
            .addRaw("ulicraftmod.panel.contest_kick", "Remove from the roster")
            .addRaw("ulicraftmod.panel.contest_roster_empty", "Nobody has joined")
            .addRaw("ulicraftmod.panel.contest_unscored", "  not scored")
            .addRaw("ulicraftmod.panel.contest_walked_out", "  left")
            .addRaw("ulicraftmod.panel.contest_idle", "idle")
            .addRaw("ulicraftmod.panel.contest_starting", "starting in %s - %s in")
            .addRaw("ulicraftmod.panel.contest_live", "live - %s in")
            .addRaw("ulicraftmod.panel.contest_awaiting", "awaiting award - %s on the roster")
            .addRaw("ulicraftmod.panel.contest_no_run", "Start it to open the roster")
            .addRaw("ulicraftmod.panel.contest_left", "%s left of %s")
            .addRaw("ulicraftmod.panel.contest_elapsed", "%s elapsed")
            .addRaw("ulicraftmod.panel.contest_ran_for", "ran for %s - award it when the winners are decided")
            .addRaw("ulicraftmod.panel.seasons", "Seasons")
            .addRaw("ulicraftmod.panel.seasons.desc", "Rollovers, payout tables and what an end would archive")
            .addRaw("ulicraftmod.panel.season_summary", "season %s - %s in it, %s payout rank(s)")
            .addRaw("ulicraftmod.panel.season_of", "Season of %s")
            .addRaw("ulicraftmod.panel.season_missing", "%s has no board")
            .addRaw("ulicraftmod.panel.season_end", "End the season")
            .addRaw("ulicraftmod.panel.season_end.desc", "Archives %s standing(s), pays %s rank(s), then clears this season")
            .addRaw("ulicraftmod.panel.season_payout", "Set a payout")
            .addRaw("ulicraftmod.panel.season_payout.desc", "A rank, then a reward from the library")
            .addRaw("ulicraftmod.panel.season_now", "Season %s")
            .addRaw("ulicraftmod.panel.season_now.desc", "%s - %s season(s) already archived")
            .addRaw("ulicraftmod.panel.season_payouts", "Payout table")
            .addRaw("ulicraftmod.panel.season_payouts_empty", "This board pays nothing at the rollover")
            .addRaw("ulicraftmod.panel.season_payout_missing", "no reward named %s - this rank pays nothing")
            .addRaw("ulicraftmod.panel.season_payout_unreached", "nobody stands in rank %s yet")
            .addRaw("ulicraftmod.panel.season_payout_clear", "Clear this rank")
            .addRaw("ulicraftmod.panel.season_standings", "This season's standings")
            .addRaw("ulicraftmod.panel.broadcast", "Broadcast")
            .addRaw("ulicraftmod.panel.broadcast.desc", "Say something, count something down, announce a game")
            .addRaw("ulicraftmod.panel.say", "Say something")
            .addRaw("ulicraftmod.panel.say.desc", "%s reaches the %s player(s) who are not mid-game")
            .addRaw("ulicraftmod.panel.say_chat", "Chat line")
            .addRaw("ulicraftmod.panel.say_actionbar", "Action bar")
            .addRaw("ulicraftmod.panel.say_title", "Title")
            .addRaw("ulicraftmod.panel.say_title.desc", "Three words on the screen; the subtitle is optional")
            .addRaw("ulicraftmod.panel.say_toast", "Toast")
            .addRaw("ulicraftmod.panel.say_toast.desc", "One of: %s")
            .addRaw("ulicraftmod.panel.say_targets", "To named players")
            .addRaw("ulicraftmod.panel.countdown", "Countdown")
            .addRaw("ulicraftmod.panel.countdown_running", "One is running - starting another replaces it")
            .addRaw("ulicraftmod.panel.countdown_idle", "Nothing is counting down")
            .addRaw("ulicraftmod.panel.countdown_start", "Start a countdown")
            .addRaw("ulicraftmod.panel.countdown_start.desc", "Up to 600 seconds; the word is what it says at zero")
            .addRaw("ulicraftmod.panel.countdown_cancel", "Cancel the countdown")
            .addRaw("ulicraftmod.panel.announce", "Announce a game")
            .addRaw("ulicraftmod.panel.announce.desc", "%s and an arena, or %s and a course")
            .addRaw("ulicraftmod.panel.announce_run", "Announce it now")
            .addRaw("ulicraftmod.panel.announce_run.desc", "Stays quiet if the same scope was announced less than %s seconds ago")
            .addRaw("sidebar_button.ulicraftmod.ulicraft_menu", "Ulicraft games")
            .addRaw("ulicraftmod.panel.menu_title", "Ulicraft games")
            .addRaw("ulicraftmod.panel.boards", "Leaderboards")
            .addRaw("ulicraftmod.panel.boards.desc", "Every board there is, best first")
            .addRaw("ulicraftmod.panel.boards_scopes", "%s board(s)")
            .addRaw("ulicraftmod.panel.boards_all_games", "All games")
            .addRaw("ulicraftmod.panel.boards_all_games.desc", "Points, wins and games played, everything counted together")
            .addRaw("ulicraftmod.panel.boards_career", "Career totals")
            .addRaw("ulicraftmod.panel.boards_career.desc", "Counted across every board of this game")
            .addRaw("ulicraftmod.panel.boards_career_of", "%s career totals")
            .addRaw("ulicraftmod.panel.boards_season", "This season")
            .addRaw("ulicraftmod.panel.boards_season.desc", "Wiped at the rollover; the all-time list is not")
            .addRaw("ulicraftmod.panel.boards_alltime", "All time")
            .addRaw("ulicraftmod.panel.boards_empty", "Nothing has been scored here yet")
            .addRaw("ulicraftmod.panel.board_of", "%s - %s")
            .addRaw("ulicraftmod.panel.profile", "Your profile")
            .addRaw("ulicraftmod.panel.profile.desc", "Your records and everything you have counted")
            .addRaw("ulicraftmod.panel.profile_title", "Profile of %s")
            .addRaw("ulicraftmod.panel.profile_counters", "Career counters")
            .addRaw("ulicraftmod.panel.profile_records", "Personal bests")
            .addRaw("ulicraftmod.panel.profile_rank", "rank %s of %s")
            // The player play screen
            .addRaw("sidebar_button.ulicraftmod.ulicraft_play", "Ulicraft play")
            .addRaw("ulicraftmod.panel.play", "Play")
            .addRaw("ulicraftmod.panel.play.desc", "Arenas filling now, contests taking entries, and the way out of what you are in")
            // The warps panel
            .addRaw("sidebar_button.ulicraftmod.ulicraft_warp", "Warps")
            // The kits panel
            .addRaw("sidebar_button.ulicraftmod.ulicraft_kits", "Kits")
            .addRaw("sidebar_button.ulicraftmod.ulicraft_sethome", "Set home")
            .addRaw("sidebar_button.ulicraftmod.ulicraft_home", "Home")
            .addRaw("sidebar_button.ulicraftmod.ulicraft_back", "Back to last position")
            .addRaw("ulicraftmod.panel.warps", "Warps")
            .addRaw("ulicraftmod.panel.warp_go", "Teleport here")
            .addRaw("ulicraftmod.panel.warps_empty", "No warps set")
            .addRaw("ulicraftmod.panel.player_kits", "Kits")
            .addRaw("ulicraftmod.panel.kit_get", "Take this kit")
            .addRaw("ulicraftmod.panel.kits_empty", "No kits defined")
            .addRaw("ulicraftmod.panel.play_open", "Join a game")
            .addRaw("ulicraftmod.panel.play_busy", "You are in a game")
            .addRaw("ulicraftmod.panel.play_empty", "Nothing is open right now")
            .addRaw("ulicraftmod.panel.play_leave_match", "Leave %s")
            .addRaw("ulicraftmod.panel.play_leave_match.desc", "Forfeits the match - your own gear comes back either way")
            .addRaw("ulicraftmod.panel.play_leave_queue", "Leave the queue for %s")
            .addRaw("ulicraftmod.panel.play_leave_queue.desc", "%s waiting - nothing has started yet")
            .addRaw("ulicraftmod.panel.play_leave_run", "Give up your run on %s")
            .addRaw("ulicraftmod.panel.play_leave_run.desc", "The time is not recorded")
            .addRaw("ulicraftmod.panel.play_leave_contest", "Leave %s")
            .addRaw("ulicraftmod.panel.play_leave_contest.desc", "Forfeits it - you stay on the roster and cannot rejoin")
            .addRaw("ulicraftmod.panel.play_invited", "You have been invited")
            .addRaw("ulicraftmod.panel.play_invite", "Join %s")
            .addRaw("ulicraftmod.panel.play_invite.desc", "%s invited you - this is the game that is filling")
            .addRaw("ulicraftmod.panel.queue_waiting", "%s - %s waiting, starts at %s")
            .addRaw("ulicraftmod.panel.queue_starting", "%s - starting, %s in")
            .addRaw("ulicraftmod.panel.queue_live", "%s - live, %s in")
            .addRaw("ulicraftmod.panel.queue_finishing", "%s - finishing")
            .addRaw("ulicraftmod.panel.contest_open", "open - %s in")
            .addRaw("ulicraftmod.panel.contest_full", "full - %s in")
            .addRaw("ulicraftmod.panel.contest_closed", "joins are closed - %s in")
            .addRaw("ulicraftmod.panel.back", "Back")
            .addRaw("ulicraftmod.panel.form", "Details")
            .addRaw("ulicraftmod.panel.field.id", "Id")
            .addRaw("ulicraftmod.panel.field.confirm", "Confirm")
            .addRaw("ulicraftmod.panel.field.name", "Name")
            .addRaw("ulicraftmod.panel.field.mode", "Mode")
            .addRaw("ulicraftmod.panel.field.kit", "Kit")
            .addRaw("ulicraftmod.panel.field.field", "Setting")
            .addRaw("ulicraftmod.panel.field.value", "Value")
            .addRaw("ulicraftmod.panel.field.winners", "Winners")
            .addRaw("ulicraftmod.panel.field.game", "Game")
            .addRaw("ulicraftmod.panel.field.scope", "Course, arena or contest")
            .addRaw("ulicraftmod.panel.field.rank", "Rank")
            .addRaw("ulicraftmod.panel.field.reward", "Reward")
            .addRaw("ulicraftmod.panel.field.text", "Text")
            .addRaw("ulicraftmod.panel.field.targets", "Players (@a, @p, a name)")
            .addRaw("ulicraftmod.panel.field.title", "Title")
            .addRaw("ulicraftmod.panel.field.subtitle", "Subtitle")
            .addRaw("ulicraftmod.panel.field.toast", "Toast")
            .addRaw("ulicraftmod.panel.field.seconds", "Seconds")
            .addRaw("ulicraftmod.panel.field.word", "Final word")
            .addRaw("ulicraftmod.panel.field.metric", "Metric")
            .addRaw("ulicraftmod.panel.field.label", "Label")
            .addRaw("ulicraftmod.panel.board", "Board config")
            .addRaw("ulicraftmod.panel.board_gone", "That block is no longer a leaderboard")
            .addRaw("ulicraftmod.panel.board_layout", "Layout: %s")
            .addRaw("ulicraftmod.panel.board_layout.desc", "Click to switch to %s")
            .addRaw("ulicraftmod.panel.board_preset", "Preset: global score")
            .addRaw("ulicraftmod.panel.board_preset.desc", "One column ranking everyone by total points")
            .addRaw("ulicraftmod.panel.board_yoffset", "Height offset: %s")
            .addRaw("ulicraftmod.panel.board_yoffset.desc", "How far up the text floats, in blocks")
            .addRaw("ulicraftmod.panel.board_visible", "Shown in world: %s")
            .addRaw("ulicraftmod.panel.board_visible.desc", "Off hides the floating text; the Display Link still reads it")
            .addRaw("ulicraftmod.panel.board_addcol", "Add column")
            .addRaw("ulicraftmod.panel.board_addcol.desc", "A game, a scope (* for career), a metric and a label")
            .addRaw("ulicraftmod.panel.board_delcol", "Remove")
            .addRaw("ulicraftmod.panel.board_status_note", "A status board lists players, not columns")
            .addRaw("ulicraftmod.panel.board_no_columns", "No columns yet - add one above")
            .addRaw("ulicraftmod.panel.pboard", "Parkour board config")
            .addRaw("ulicraftmod.panel.pboard_courses", "Show which course")
            .addRaw("ulicraftmod.panel.pboard_current", "shown now")
            .addRaw("ulicraftmod.panel.vboard", "PvP board config")
            .addRaw("ulicraftmod.panel.vboard_metric", "Rank by")
            .addRaw("ulicraftmod.panel.vboard_current", "ranked now")
            // Season payouts
            .addRaw("ulicraftmod.uligames.payout_set", "Rank %s of %s now pays %s at the end of a season")
            .addRaw("ulicraftmod.uligames.payout_cleared", "Rank %s of %s no longer pays anything")
            .addRaw("ulicraftmod.uligames.payout_not_set", "Rank %s of %s does not pay anything")
            .addRaw("ulicraftmod.uligames.payout_list_header", "Season %s payouts for %s:")
            .addRaw("ulicraftmod.uligames.payout_list_row", "  %s. %s")
            .addRaw("ulicraftmod.uligames.payout_list_empty", "%s pays out nothing at the end of a season")
            .addRaw("ulicraftmod.uligames.season_needs_scope", "Refused: a season belongs to one scope - %s is not one")
            .addRaw("ulicraftmod.uligames.season_ended", "Season %s of %s ended: %s row(s) archived, %s payout(s) sent")
            .addRaw("ulicraftmod.uligames.season_empty", "Nothing to end: %s has no seasonal standings")
            .addRaw("ulicraftmod.uligames.no_board", "Look at a uligames leaderboard block first")
            .addRaw("ulicraftmod.uligames.board_bound", "This board now shows %s")
            .addRaw("ulicraftmod.uligames.board_wrong_metric", "%s keeps %s, not %s")
            .addRaw("ulicraftmod.uligames.no_board_here", "No leaderboard block at %s")
            .addRaw("ulicraftmod.uligames.board_updated", "Board updated")
            .addRaw("ulicraftmod.uligames.board_bad_layout", "No such layout: %s")
            .addRaw("ulicraftmod.uligames.board_no_column", "No such column")
            .addRaw("ulicraftmod.uligames.board_no_client", "Board config needs the Ulicraft client - bind with /uligames board")
            .addRaw("ulicraftmod.uligames.reward_granted", "Reward: %s")
            .addRaw("ulicraftmod.uligames.reward_granted_points", "Reward: %s (+%s points)")
            .addRaw("ulicraftmod.uligames.reward_queued", "%s reward item(s) did not fit - you will get them when you next log in")
            .addRaw("ulicraftmod.uligames.pending_delivered", "You collected %s reward item(s) you were owed")
            .addRaw("ulicraftmod.uligames.pending_remaining", "%s more are waiting - make room in your inventory and log back in")
            // The centre broadcasts
            .addRaw("ulicraftmod.uligames.announce.run_finish", "%s - %s")
            .addRaw("ulicraftmod.uligames.announce.run_finish_chat", "Finished %s in %s")
            .addRaw("ulicraftmod.uligames.announce.run_pb", "Personal best on %s: %s (was %s)")
            .addRaw("ulicraftmod.uligames.announce.run_record", "%s set a new record on %s: %s")
            .addRaw("ulicraftmod.uligames.announce.match_win_title", "%s WINS")
            .addRaw("ulicraftmod.uligames.announce.match_draw_title", "DRAW")
            .addRaw("ulicraftmod.uligames.announce.match_sub", "%s - %s")
            .addRaw("ulicraftmod.uligames.announce.match_win_chat", "%s won %s in %s")
            .addRaw("ulicraftmod.uligames.announce.match_draw_chat", "%s ended in a draw (%s)")
            .addRaw("ulicraftmod.uligames.announce.kill", "%s was eliminated by %s")
            .addRaw("ulicraftmod.uligames.announce.kill_alone", "%s was eliminated")
            .addRaw("ulicraftmod.uligames.announce.objective", "%s: %s")
            .addRaw("ulicraftmod.uligames.announce.season_bar", "Season %s of %s has ended")
            .addRaw("ulicraftmod.uligames.announce.season_end", "Season %s of %s ended - %s took it")
            .addRaw("ulicraftmod.uligames.announce.season_end_empty", "Season %s of %s ended with nobody on the board")
            .addRaw("ulicraftmod.uligames.countdown_go", "GO!")
            .addRaw("ulicraftmod.uligames.countdown_started", "Counting %s down for %s player(s)")
            .addRaw("ulicraftmod.uligames.countdown_cancelled", "Countdown cancelled")
            .addRaw("ulicraftmod.uligames.countdown_none", "No countdown is running")
            .addRaw("ulicraftmod.uligames.toast.reward.title", "Reward earned")
            .addRaw("ulicraftmod.uligames.toast.reward.description", "A game paid out")
            .addRaw("ulicraftmod.uligames.toast.match_won.title", "Match won")
            .addRaw("ulicraftmod.uligames.toast.match_won.description", "You took the match")
            .addRaw("ulicraftmod.uligames.toast.new_record.title", "New record")
            .addRaw("ulicraftmod.uligames.toast.new_record.description", "Nobody has done it faster")
            .addRaw("ulicraftmod.uligames.toast.invite.title", "A game is filling")
            .addRaw("ulicraftmod.uligames.toast.invite.description", "Click the chat line to join")
            // Invites
            .addRaw("ulicraftmod.uligames.invite", "%s is filling - %s/%s waiting  %s")
            .addRaw("ulicraftmod.uligames.invite_join", "[ JOIN ]")
            .addRaw("ulicraftmod.uligames.invite_hover", "%s - needs %s more")
            .addRaw("ulicraftmod.uligames.invite_hover_plain", "Needs %s more")
            .addRaw("ulicraftmod.uligames.announced", "Announced %s to %s player(s)")
            .addRaw("ulicraftmod.uligames.announce_quiet",
                "Not announced: %s said so less than %s seconds ago, or nobody was listening")
            .addRaw("ulicraftmod.uligames.announce_unknown_game", "Nothing in %s can be announced; try %s or %s")
            .addRaw("ulicraftmod.uligames.announce_open", "%s (%s) is open - best %s by %s  %s")
            .addRaw("ulicraftmod.uligames.announce_open_empty", "%s (%s) is open - no times yet  %s")
            .addRaw("ulicraftmod.uligames.announce_open_hover", "%s checkpoint(s) - %s time(s) recorded")
            .addRaw("ulicraftmod.uligames.invite_times", "[ TIMES ]")
            .addRaw("ulicraftmod.uligames.announce_no_course", "No course named %s")
            .addRaw("ulicraftmod.uligames.announce_course_incomplete",
                "%s has no start and finish yet, so nobody could run it")
            .addRaw("ulicraftmod.uligames.notify_on", "You will hear when a game is filling")
            .addRaw("ulicraftmod.uligames.notify_off", "You will no longer hear when a game is filling")
            .addRaw("ulicraftmod.uligames.said", "Sent to %s player(s)")
            .addRaw("ulicraftmod.uligames.say_nobody", "Nobody to say that to")
            .addRaw("ulicraftmod.uligames.say_bad_toast", "No toast named %s; valid: %s")
            .addRaw("key.categories.ulicraftmod", "Ulicraft")
            .addRaw("key.ulicraftmod.join", "Open the play screen")
            // Contests
            .addRaw("ulicraftmod.contest.refused", "Refused: %s")
            .addRaw("ulicraftmod.contest.created", "Created contest %s (%s)")
            .addRaw("ulicraftmod.contest.deleted", "Deleted contest %s (its board is kept)")
            .addRaw("ulicraftmod.contest.set", "Set %s of %s to %s")
            .addRaw("ulicraftmod.contest.started", "Started %s")
            .addRaw("ulicraftmod.contest.ended", "Ended %s - award it when the winners are decided")
            .addRaw("ulicraftmod.contest.awarded", "Awarded %s to %s")
            .addRaw("ulicraftmod.contest.awarded_draw", "Closed %s as a draw")
            .addRaw("ulicraftmod.contest.scored", "%s scored %s in %s")
            .addRaw("ulicraftmod.contest.kicked", "Removed %s from %s")
            .addRaw("ulicraftmod.contest.joined", "You joined %s")
            .addRaw("ulicraftmod.contest.left", "You left %s - you cannot rejoin this run")
            .addRaw("ulicraftmod.contest.list", "Contests (%s): %s")
            .addRaw("ulicraftmod.contest.list_empty", "No contests defined")
            .addRaw("ulicraftmod.contest.info", "%s - %s")
            .addRaw("ulicraftmod.contest.info_config", "%s %s | max %s | countdown %s | join live: %s")
            .addRaw("ulicraftmod.contest.info_roster", "Roster (%s): %s")
            .addRaw("ulicraftmod.contest.bar", "%s - %s")
            .addRaw("ulicraftmod.contest.invite", "%s has started  %s")
            .addRaw("ulicraftmod.contest.invite_join", "[ JOIN ]")
            .addRaw("ulicraftmod.contest.invite_hover", "Join %s")
            .addRaw("ulicraftmod.contest.announce.started", "%s has started")
            .addRaw("ulicraftmod.contest.announce.ended", "%s has ended - results pending")
            .addRaw("ulicraftmod.contest.announce.ended_title", "TIME")
            .addRaw("ulicraftmod.contest.announce.ended_sub", "%s")
            .addCreativeTab("Ulicraft")
            ;
    }

    /**
     * Runs because the constructor attaches it with addListener. The body is empty, so the event
     * passes without this class adding any capability.
     */
    @SubscribeEvent
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
    }

    /**
     * Runs once when the mod bus fires RegisterPayloadHandlersEvent. Each registrar call opens a
     * registrar for this mod with version string 1, and the two sides compare that version when a
     * connection is negotiated. Changing the wire format of a payload below therefore means
     * raising the version. Every handler defers its work with enqueueWork because handlers are
     * called on the network thread, while screens, render state and player data belong to the main
     * thread.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // This clientbound parkour box channel is not marked optional, so a connection only
        // succeeds when both sides have it. On arrival, each payload is passed to
        // ParkourOutlines.handle on the client main thread.
        event.registrar("1")
                .playToClient(
                        ParkourBoxesPayload.TYPE,
                        ParkourBoxesPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> ParkourOutlines.handle(payload))
                );
        // optional() lets a peer without this channel still connect. A new PanelListScreen is
        // built from each received payload and opened, so no screen state carries over from one
        // payload to the next.
        event.registrar("1").optional()
                .playToClient(PanelPayload.TYPE, PanelPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> new PanelListScreen(payload).openGui()));
        // Same pattern for the bind editor. The channel is optional, and each payload opens a new
        // BindListScreen built from its contents.
        event.registrar("1").optional()
                .playToClient(BindEditorPayload.TYPE, BindEditorPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> new BindListScreen(payload).openGui()));
        // The only serverbound channel: the client sends a BindApplyPayload and the server applies
        // it. It is also optional, so a client without it can still join but cannot send this
        // payload.
        event.registrar("1").optional()
                .playToServer(BindApplyPayload.TYPE, BindApplyPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            // context.player() is typed as a plain Player. In a serverbound
                            // handler it is the sending player, and the pattern match both checks
                            // and casts it for BindApplyPayload.handle. A player that is not a
                            // ServerPlayer makes the payload drop without a reply.
                            if (context.player() instanceof ServerPlayer player) {
                                // Runs on the server main thread because of the enqueueWork above,
                                // which is the same thread that ticks the world the player is in.
                                BindApplyPayload.handle(player, payload);
                            }
                        }));
    }

    /**
     * Client setup handlers can run in parallel with other mods' setup. ItemProperties.register
     * writes to a shared vanilla map, so it is queued onto the main thread with enqueueWork
     * instead of being called directly.
     */
    private void doClientStuff(FMLClientSetupEvent event) {
        // The tooting property reads 1 only while an entity is actively using this exact stack,
        // checked by identity with == rather than by item type. Every other case gives 0,
        // including a null entity, as when the stack is drawn with no holder. Example: a player
        // raising the horn in the main hand while holding a second horn in the off hand gets 1 for
        // the main-hand stack and 0 for the other, because getUseItem returns the main-hand
        // instance. An item model override keyed on this property can swap models at 1.
        event.enqueueWork(() ->
                ItemProperties.register(
                        ModItems.CUERNO_DE_ULI.get(),
                        ModConstants.asResource("tooting"),
                        (stack, level, entity, seed) ->
                                entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1 : 0
                )
        );
        // Called directly during client setup, not queued. It therefore runs before the queued
        // item property work does.
        ModPartials.init();

        // Adds this mod's Ponder plugin to the Ponder index during client setup. Like the
        // partials, it is called without enqueueWork.
        PonderIndex.addPlugin(new ModPonderPlugin());
    }

    /**
     * Returns the single static REGISTRATE. Every caller, including the lang builder in the
     * constructor, shares this one instance and the entries it holds.
     */
    public static CreateRegistrate registrate(){
        return REGISTRATE;
    }
}
