/*
 * Builds and runs a settings screen with two panes: a sidebar of navigation entries, and a main
 * body that shows either a filtered list of option rows or an editor for the custom weapon list.
 * Each option row is registered as a Setting. Its sync, changed and reset callbacks connect the
 * row's controls to ConfigOptions or to the combat compat getters and setters. Every user action
 * changes the selection, the query or a value and then calls refresh. refresh reruns all syncs and
 * recomputes visibility, the title and the sidebar highlight. The settings list must be built
 * before the sidebar, because the nav counts are read from it, and the weapons nav must exist
 * before the weapon list is first filled.
 */
package calnolor.mobends.core.client.gui.widget;

import calnolor.mobends.compat.BetterCombatCompat;
import calnolor.mobends.compat.PlayerAnimationLibCompat;
import calnolor.mobends.core.client.gui.view.Button;
import calnolor.mobends.core.client.gui.view.DropDown;
import calnolor.mobends.core.client.gui.view.FrameLayout;
import calnolor.mobends.core.client.gui.view.GuiTooltip;
import calnolor.mobends.core.client.gui.view.HoverLayout;
import calnolor.mobends.core.client.gui.view.LayoutParams;
import calnolor.mobends.core.client.gui.view.LinearLayout;
import calnolor.mobends.core.client.gui.view.ScrollView;
import calnolor.mobends.core.client.gui.view.TextField;
import calnolor.mobends.core.client.gui.view.TextView;
import calnolor.mobends.core.client.gui.view.Toggle;
import calnolor.mobends.core.client.gui.view.View;
import calnolor.mobends.core.configuration.CoreClientConfig;
import calnolor.mobends.core.util.CustomWeapons;
import calnolor.mobends.standard.main.ConfigOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

/**
 * The categorized config panel: a navigation sidebar (search field, All,
 * one entry per {@link ConfigOptions.Category} and a Weapons entry) beside
 * a scrollable list of setting rows with section headers, per-row reset
 * buttons and a search filter across all settings. Booleans render as
 * {@link Toggle switches}, combat modes as {@link DropDown}s. Options with
 * a parent render indented and grey out while the parent is off. The
 * Weapons entry shows an editor for the custom weapon list.
 */
public class ConfigPanelWidget
{

    /**
     * ALL_KEY is the translation key for the All entry and its title. COMBAT_KEY and
     * MOB_COMBAT_KEY are also prefixes for the per-mode keys that modeKey builds.
     */
    private static final String ALL_KEY = "mobends.gui.config.category.all";
    private static final String COMBAT_KEY = "mobends.gui.config.better_combat_animations";
    private static final String MOB_COMBAT_KEY = "mobends.gui.config.mob_better_combat_animations";
    /**
     * Both mode rows compare against and reset to this single value, so it decides when either row
     * counts as changed.
     */
    private static final BetterCombatCompat.Animations COMBAT_DEFAULT =
            BetterCombatCompat.Animations.BETTER_COMBAT_AND_MOBENDS;

    /**
     * Lower and upper bounds of the clamp applied in sidebarWidth.
     */
    private static final int SIDEBAR_MIN_WIDTH = 96;
    private static final int SIDEBAR_MAX_WIDTH = 160;
    private static final int NAV_HEIGHT = 16;
    private static final int TOGGLE_WIDTH = 24;
    private static final int TOGGLE_HEIGHT = 12;
    private static final int DROPDOWN_HEIGHT = 16;
    private static final int DROPDOWN_CHROME = 20;
    private static final int RESET_SIZE = 12;
    private static final int INDENT_WIDTH = 10;
    private static final int RESET_ALL_HEIGHT = 16;
    private static final int WEAPON_ADD_WIDTH = 50;
    private static final int WEAPON_REMOVE_WIDTH = 60;
    private static final int WEAPON_ROW_HEIGHT = 24;
    private static final int WEAPON_ROW_BUTTON_HEIGHT = 16;

    /**
     * Pixel mask read by buildResetButton, one string per pixel row, where each '#' cell is filled
     * and any other character is left blank. Centring uses only the first row's length, so all
     * rows should be kept the same length.
     */
    private static final String[] RESET_ICON = {
            "..#....",
            ".##....",
            "######.",
            ".##...#",
            "..#...#",
            "......#",
            ".#####.",
    };

    /**
     * One registered row: category and searchText drive filtering, changed decides whether reset
     * controls appear, reset restores the default, and sync pushes the current value into the
     * row's controls. addOptionRow and addModeRow pass resetButton as null. addSetting stores a
     * copy with the real button and a lowercased searchText.
     */
    private record Setting(ConfigOptions.Category category, View row, View resetButton,
                           String searchText, BooleanSupplier changed, Runnable reset,
                           Runnable sync)
    {
    }

    /**
     * A sidebar entry. Selection is {@code weaponsSelected} plus a
     * null-able category: the All entry means no category.
     */
    private record NavItem(HoverLayout layout, TextView label, TextView count, BooleanSupplier active)
    {
        /**
         * Derives the highlight from the active supplier rather than storing it. refresh calls
         * this for every entry as its last step, so the highlight always follows the current
         * selection and query.
         */
        private void update()
        {
            final boolean on = active.getAsBoolean();
            layout.setBackgroundColor(on ? 0xFF252830 : 0);
            label.setTextColor(on ? 0xFFFF8C42 : 0xFFE8ECF4);
        }
    }

    private final LinearLayout root = new LinearLayout(0);
    /**
     * Kept in the same order the rows were added to the list; refresh and resetVisible both walk
     * it.
     */
    private final List<Setting> settings = new ArrayList<>();
    /**
     * One header per category; refresh shows or hides each one depending on the current view.
     */
    private final Map<ConfigOptions.Category, View> sectionHeaders = new EnumMap<>(ConfigOptions.Category.class);
    private final List<NavItem> navItems = new ArrayList<>();
    private final TextField searchField = new TextField(I18n.get("mobends.gui.search"));
    private final TextView title = new TextView("");
    private final Button resetAllButton = new Button(I18n.get("mobends.gui.config.reset_all"));
    private final ScrollView settingsScroll = new ScrollView();
    private final TextView noResults = new TextView(I18n.get("mobends.gui.config.no_results"));
    private final LinearLayout weaponsView = new LinearLayout(1);
    private final LinearLayout weaponList = new LinearLayout(1);
    private final TextField weaponField = new TextField("");
    /**
     * Assigned in buildSidebar. refreshWeaponList writes this entry's count, so it must not run
     * before the sidebar exists.
     */
    private NavItem weaponsNav;
    /**
     * Together with weaponsSelected, this forms the selection. select always sets both at once.
     */
    @Nullable
    private ConfigOptions.Category selectedCategory; // null = All
    /**
     * When true, the weapons view takes precedence over selectedCategory, but only while no search
     * is active.
     */
    private boolean weaponsSelected;
    /**
     * Raw text of the search field. refresh trims and lowercases it before matching.
     */
    private String query = "";

    /**
     * @param onBack Called when the back button is clicked.
     */
    public ConfigPanelWidget(Runnable onBack)
    {
        this.root.setLayoutParams(LayoutParams.matchParent());

        // Must run before buildSidebar, because the sidebar reads this.settings.size() and the
        // per-category counts once at build time. Built the other way round, every count would be
        // zero.
        final LinearLayout list = this.buildSettingsList();
        this.root.addView(this.buildSidebar(onBack),
                new LayoutParams(this.sidebarWidth(), -1));

        final View divider = new View();
        divider.setBackgroundColor(0xFF2A2E3C);
        this.root.addView(divider, new LayoutParams(1, -1));

        // The main pane gets width 0 with weight 1f, taking whatever the fixed-width sidebar and
        // divider leave.
        this.root.addView(this.buildMain(list),
                new LayoutParams(0, -1, 1f));
        // Fills the weapon list and the weapons nav count before the first refresh. This depends
        // on weaponsNav having been assigned by buildSidebar above.
        this.refreshWeaponList();
        this.refresh();
    }

    public View getView()
    {
        return this.root;
    }

    /**
     * Call when the panel shows again; reloads the custom weapon list
     * and the settings' state.
     */
    public void onShown()
    {
        // Rereads the custom weapon list from CoreClientConfig and reruns every Setting's sync, so
        // the controls match the current stored values.
        this.refreshWeaponList();
        this.refresh();
    }

    /**
     * Clears the search filter, keeping the category choice.
     */
    public void clearSearch()
    {
        // Compares the raw query, so a whitespace-only query, which isSearching treats as no
        // search, is still wiped from the field.
        if (this.query.isEmpty()) return;
        this.query = "";
        this.searchField.setText("");
        this.refresh();
    }

    private boolean isSearching()
    {
        // A query of only spaces counts as not searching, so the category or weapons view stays in
        // effect.
        return !this.query.trim().isEmpty();
    }

    /**
     * Sidebar width fits the widest localized category name plus the
     * widest possible count.
     */
    private int sidebarWidth()
    {
        final Font font = Minecraft.getInstance().font;
        int widest = Math.max(font.width(I18n.get(ALL_KEY)), font.width(I18n.get("mobends.gui.weapons")));
        for (final ConfigOptions.Category category : ConfigOptions.Category.values())
            widest = Math.max(widest, font.width(I18n.get(category.getTranslationKey())));
        // Example: a widest label of 70 px with "00" measuring 12 px gives 70 + 12 + 20 = 102. A
        // widest label of 150 px gives 182, which is capped at 160, and any result under 96 is
        // raised to 96.
        return Math.min(SIDEBAR_MAX_WIDTH,
                Math.max(SIDEBAR_MIN_WIDTH, widest + font.width("00") + 20));
    }

    private View buildSidebar(Runnable onBack)
    {
        final LinearLayout sidebar = new LinearLayout(1);
        sidebar.setBackgroundColor(0xF0181A20);
        sidebar.setPadding(5, 5, 5, 5);

        // A null text is stored as the empty string. The scroll is moved to the top so the
        // shortened result list is not left scrolled past its end.
        this.searchField.setOnTextChangedListener(query -> {
            this.query = query == null ? "" : query;
            this.settingsScroll.scrollTo(0);
            this.refresh();
        });
        final LayoutParams searchParams = new LayoutParams(-1, 20);
        searchParams.setMargins(0, 0, 0, 5);
        sidebar.addView(this.searchField, searchParams);

        // The All count is the total number of registered rows, including the combat mode rows
        // that exist only when their mods are loaded.
        this.addNav(sidebar, I18n.get(ALL_KEY), this.settings.size(),
                () -> !this.isSearching() && !this.weaponsSelected && this.selectedCategory == null,
                () -> this.select(null, false));
        for (final ConfigOptions.Category category : ConfigOptions.Category.values())
        {
            // Counts are taken once here and never updated; the rows per category do not change
            // after construction.
            final int count = (int) this.settings.stream()
                    .filter(setting -> setting.category() == category).count();
            this.addNav(sidebar, I18n.get(category.getTranslationKey()), count,
                    () -> !this.isSearching() && !this.weaponsSelected && this.selectedCategory == category,
                    () -> this.select(category, false));
        }

        final View divider = new View();
        divider.setBackgroundColor(0xFF2A2E3C);
        final LayoutParams dividerParams = new LayoutParams(-1, 1);
        dividerParams.setMargins(2, 3, 2, 3);
        sidebar.addView(divider, dividerParams);
        // The count starts at 0 and is replaced with the list size by every refreshWeaponList
        // call.
        this.weaponsNav = this.addNav(sidebar, I18n.get("mobends.gui.weapons"), 0,
                () -> !this.isSearching() && this.weaponsSelected,
                () -> this.select(null, true));

        // An empty weighted view fills the spare height, pushing the back button to the bottom of
        // the sidebar.
        sidebar.addView(new View(), new LayoutParams(-1, 0, 1f));

        final Button back = new Button(I18n.get("mobends.gui.back"));
        back.setOnClickListener(onBack);
        sidebar.addView(back, new LayoutParams(-1, 20));

        return sidebar;
    }

    /**
     * Builds one clickable entry with a label and a count, and adds it both to the sidebar and to
     * navItems so that refresh can update its highlight. The item is returned so the caller can
     * keep it, as done for weaponsNav.
     */
    private NavItem addNav(LinearLayout sidebar, String label, int count,
                           BooleanSupplier active, Runnable onClick)
    {
        final HoverLayout layout = new HoverLayout(0);
        layout.setGravity(16);
        layout.setPadding(5, 0, 5, 0);
        layout.setOnClickListener(onClick);

        final TextView labelView = new TextView(label);
        labelView.setMaxLines(1);
        layout.addView(labelView, new LayoutParams(0, -2, 1f));

        final TextView countView = new TextView(String.valueOf(count));
        countView.setTextSize(10f);
        countView.setTextColor(0xFF9098B0);
        layout.addView(countView, new LayoutParams(-2, -2));

        final LayoutParams navParams = new LayoutParams(-1, NAV_HEIGHT);
        navParams.setMargins(0, 0, 0, 1);
        sidebar.addView(layout, navParams);

        final NavItem item = new NavItem(layout, labelView, countView, active);
        this.navItems.add(item);
        return item;
    }

    /**
     * Clears the search on every nav click. Otherwise every active supplier, which requires no
     * search, would stay false, and the chosen view would not appear.
     */
    private void select(@Nullable ConfigOptions.Category category, boolean weapons)
    {
        this.selectedCategory = category;
        this.weaponsSelected = weapons;
        this.query = "";
        this.searchField.setText("");
        this.settingsScroll.scrollTo(0);
        this.refresh();
    }

    /**
     * Places the title header above a FrameLayout that stacks the settings scroll, the weapons
     * view and the no-results text. refresh decides which of these are visible.
     */
    private View buildMain(LinearLayout list)
    {
        final LinearLayout main = new LinearLayout(1);

        final LinearLayout header = new LinearLayout(0);
        header.setGravity(16);
        this.title.setTextSize(14f);
        this.title.setBold(true);
        this.title.setMaxLines(1);
        header.addView(this.title, new LayoutParams(0, -2, 1f));
        this.resetAllButton.setTextSize(10f);
        // Resets only the rows the current view shows; see resetVisible.
        this.resetAllButton.setOnClickListener(this::resetVisible);
        header.addView(this.resetAllButton, new LayoutParams(-2, RESET_ALL_HEIGHT));
        final LayoutParams headerParams = new LayoutParams(-1, 20);
        headerParams.setMargins(5, 5, 5, 3);
        main.addView(header, headerParams);

        this.settingsScroll.addView(list, new LayoutParams(-1, -2));
        this.noResults.setTextColor(0xFF9098B0);
        this.noResults.setGravity(1);

        final FrameLayout body = new FrameLayout();
        body.addView(this.settingsScroll, LayoutParams.matchParent());
        body.addView(this.buildWeaponsView(), LayoutParams.matchParent());
        final LayoutParams noResultsParams =
                new LayoutParams(-1, -2);
        noResultsParams.setMargins(0, 20, 0, 0);
        body.addView(this.noResults, noResultsParams);
        final LayoutParams bodyParams = LayoutParams.matchParent();
        bodyParams.setMargins(5, 0, 5, 5);
        main.addView(body, bodyParams);

        return main;
    }

    /**
     * Works through categories in enum order. Each category gets its header, then its options in
     * ConfigOptions.all() order, then, for COMBAT, the optional mode rows. Every row registers a
     * Setting as it is added, so the settings order matches the on-screen order.
     */
    private LinearLayout buildSettingsList()
    {
        final LinearLayout list = new LinearLayout(1);
        list.setPadding(5, 0, 5, 5);

        for (final ConfigOptions.Category category : ConfigOptions.Category.values())
        {
            final View header = buildSectionHeader(I18n.get(category.getTranslationKey()));
            final LayoutParams headerParams =
                    new LayoutParams(-1, -2);
            headerParams.setMargins(2, 6, 0, 3);
            list.addView(header, headerParams);
            this.sectionHeaders.put(category, header);

            for (final ConfigOptions.Option option : ConfigOptions.all())
                if (option.getCategory() == category)
                {
                    this.addOptionRow(list, option);
                }

            // Mode rows are added only when the respective mod is loaded. Otherwise they have no
            // Setting, count toward no sidebar number, and never match a search.
            if (category == ConfigOptions.Category.COMBAT && BetterCombatCompat.isModLoaded())
            {
                this.addModeRow(list, COMBAT_KEY, BetterCombatCompat.Animations.values(),
                        BetterCombatCompat::getAnimations, BetterCombatCompat::setAnimations);
            }

            if (category == ConfigOptions.Category.COMBAT && PlayerAnimationLibCompat.isMobAnimatorLoaded())
            {
                this.addModeRow(list, MOB_COMBAT_KEY, BetterCombatCompat.MOB_ANIMATIONS,
                        BetterCombatCompat::getMobAnimations, BetterCombatCompat::setMobAnimations);
            }
        }

        return list;
    }

    private static View buildSectionHeader(String name)
    {
        final LinearLayout header = new LinearLayout(0);
        header.setGravity(16);

        final TextView label = new TextView(name);
        label.setTextColor(0xFFFF8C42);
        label.setTextSize(11f);
        label.setBold(true);
        header.addView(label, new LayoutParams(-2, -2));

        final View line = new View();
        line.setBackgroundColor(0xFF2A2E3C);
        final LayoutParams lineParams = new LayoutParams(0, 1, 1f);
        lineParams.setMargins(5, 0, 0, 0);
        header.addView(line, lineParams);

        return header;
    }

    /**
     * Shared base for option and mode rows. An option row becomes clickable only later, through
     * its sync callback.
     */
    private static HoverLayout newRow()
    {
        final HoverLayout row = new HoverLayout(0);
        row.setGravity(16);
        row.setBackgroundColor(0xF0161820);
        row.setPadding(10, 5, 5, 5);
        return row;
    }

    /**
     * Stacks the single-line label above the smaller, dimmer description. This column is placed
     * before the reset button and the control.
     */
    private static void addTextColumn(HoverLayout row, TextView label, TextView description)
    {
        final LinearLayout texts = new LinearLayout(1);
        label.setMaxLines(1);
        texts.addView(label, new LayoutParams(-1, -2));
        description.setTextSize(10f);
        description.setTextColor(0xFF9098B0);
        final LayoutParams descParams =
                new LayoutParams(-1, -2);
        descParams.setMargins(0, 2, 0, 0);
        texts.addView(description, descParams);
        final LayoutParams textParams = new LayoutParams(0, -2, 1f);
        textParams.setMargins(0, 0, 5, 0);
        row.addView(texts, textParams);
    }

    /**
     * Row order is: the indent glyph (child options only), the text column, then the reset button
     * and the toggle that addSetting appends.
     */
    private void addOptionRow(LinearLayout list, ConfigOptions.Option option)
    {
        final ConfigOptions.Option parent = option.getParent();
        final HoverLayout row = newRow();

        final TextView label = new TextView(I18n.get(option.getTranslationKey()));
        final TextView description = new TextView(I18n.get(option.getDescriptionKey()));

        if (parent != null)
        {
            final LayoutParams indentParams = new LayoutParams(INDENT_WIDTH, -1);
            indentParams.setMargins(0, 0, 3, 0);
            row.addView(buildIndent(), indentParams);
        }
        addTextColumn(row, label, description);

        // The toggle starts at the option's current value, and sync keeps it in step after that.
        final Toggle toggle = new Toggle(option.get());
        toggle.setToggleSize(TOGGLE_WIDTH, TOGGLE_HEIGHT);
        toggle.setOnCheckedChangeListener(checked -> {
            option.set(checked);
            this.refresh(); // dependants grey out
        });
        // The parent's label is put in front of the search text so that searching for a parent's
        // name also finds its children. Example: a parent labelled "A" and a child labelled "B"
        // with description "C" give the search text "A B C".
        final String parentLabel = parent == null
                ? ""
                : I18n.get(parent.getTranslationKey()) + " ";
        this.addSetting(list, row, toggle,
                new LayoutParams(TOGGLE_WIDTH + 4, TOGGLE_HEIGHT + 4),
                new Setting(option.getCategory(), row, null,
                        parentLabel + label.getText() + " " + description.getText(),
                        () -> option.get() != option.getDefault(),
                        () -> option.set(option.getDefault()),
                        () -> {
                            // While the parent is off, the toggle is disabled, the row loses its
                            // click handler and both texts are dimmed. The child's stored value is
                            // left untouched, so switching the parent back on shows its earlier
                            // state.
                            final boolean active = parent == null || parent.get();
                            toggle.setChecked(option.get());
                            toggle.setEnabled(active);
                            row.setOnClickListener(active ? toggle::toggle : null);
                            label.setTextColor(active ? 0xFFE8ECF4 : 0xFF505468);
                            description.setTextColor(active ? 0xFF9098B0 : 0xFF505468);
                        }));
    }

    /**
     * A combat setting that is an enum mode rather than a toggle,
     * shown as one row with a dropdown whose description follows the
     * selected mode.
     */
    private void addModeRow(LinearLayout list, String key, BetterCombatCompat.Animations[] modes,
                            Supplier<BetterCombatCompat.Animations> get,
                            Consumer<BetterCombatCompat.Animations> set)
    {
        final HoverLayout row = newRow();

        final TextView label = new TextView(I18n.get(key));
        // Left empty here because sync sets it to the selected mode's description on every
        // refresh.
        final TextView description = new TextView("");
        addTextColumn(row, label, description);

        final Font font = Minecraft.getInstance().font;
        final DropDown dropDown = new DropDown("");
        int widest = 0;
        // Adds each mode's name and description to the dropdown, while tracking the widest name in
        // pixels.
        for (final BetterCombatCompat.Animations mode : modes)
        {
            final String name = I18n.get(modeKey(key, mode));
            dropDown.addOption(name, I18n.get(modeKey(key, mode) + ".desc"));
            widest = Math.max(widest, font.width(name));
        }
        // Example: if the widest mode name measures 80 px, the minimum width is 80 + 20 = 100.
        dropDown.setMinimumWidth(widest + DROPDOWN_CHROME);
        dropDown.setOnSelectionChanged(index -> {
            // The index is used directly into modes, because the options were added in the same
            // order as that array.
            set.accept(modes[index]);
            this.refresh(); // reset button appears
        });

        this.addSetting(list, row, dropDown, new LayoutParams(-2, DROPDOWN_HEIGHT),
                new Setting(ConfigOptions.Category.COMBAT, row, null,
                        label.getText() + " " + I18n.get(key + ".desc"),
                        () -> get.get() != COMBAT_DEFAULT,
                        () -> set.accept(COMBAT_DEFAULT),
                        () -> {
                            // Reads the current mode, selects its position in modes, and sets both
                            // the dropdown label and the description to that mode's text.
                            final BetterCombatCompat.Animations mode = get.get();
                            dropDown.setSelectedIndex(Arrays.asList(modes).indexOf(mode));
                            dropDown.setLabel(I18n.get(modeKey(key, mode)));
                            description.setText(I18n.get(modeKey(key, mode) + ".desc"));
                        }));
    }

    private static String modeKey(String key, BetterCombatCompat.Animations mode)
    {
        // Example: COMBAT_KEY with BETTER_COMBAT_AND_MOBENDS gives
        // "mobends.gui.config.better_combat_animations.better_combat_and_mobends". Locale.ROOT
        // keeps the lowercasing the same in every user locale.
        return key + '.' + mode.name().toLowerCase(Locale.ROOT);
    }

    private void addSetting(LinearLayout list, HoverLayout row, View control, LayoutParams controlParams,
                            Setting setting)
    {
        // Resets just this setting, then refreshes, so this button hides again and any dependant
        // rows resync.
        final View resetButton = buildResetButton(() -> {
            setting.reset().run();
            this.refresh();
        });
        final LayoutParams resetParams = new LayoutParams(RESET_SIZE, RESET_SIZE);
        resetParams.setMargins(0, 0, 3, 0);
        row.addView(resetButton, resetParams);

        row.addView(control, controlParams);
        final LayoutParams rowParams =
                new LayoutParams(-1, -2);
        rowParams.setMargins(0, 0, 0, 2);
        list.addView(row, rowParams);

        // The stored copy swaps the null reset button for the real one and lowercases the search
        // text once, so refresh only has to lowercase the query.
        this.settings.add(new Setting(setting.category(), row, resetButton,
                setting.searchText().toLowerCase(Locale.ROOT),
                setting.changed(), setting.reset(), setting.sync()));
    }

    /**
     * The {@code └} glyph for child option rows: a vertical stroke from
     * the top of the row meeting a horizontal one at the row's middle.
     */
    private static View buildIndent()
    {
        return new View()
        {
            @Override
            public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float deltaTicks)
            {
                // Draws nothing unless visibility is 0, the same value refresh gives to shown
                // rows.
                if (this.visibility != 0) return;
                final int lineX = this.x + 3;
                // Example: with a measured height of 30, middle is y + 15. The vertical stroke
                // then covers y - 5 to y + 16, and the horizontal one runs from x + 3 to the right
                // edge at row y + 15.
                final int middle = this.y + this.measuredHeight / 2;
                guiGraphics.fill(lineX, this.y - 5, lineX + 1, middle + 1, 0xFF3A3E50); // top reaches past the row's 5px top padding
                guiGraphics.fill(lineX, middle, this.x + this.measuredWidth, middle + 1, 0xFF3A3E50);
            }
        };
    }

    /**
     * The reset icon drawn pixel by pixel from {@link #RESET_ICON}, with
     * a hover highlight and tooltip.
     */
    private static View buildResetButton(Runnable onReset)
    {
        // The tooltip text is looked up once, when the button is built, not on every frame.
        final String tooltip = I18n.get("mobends.gui.config.reset");
        final View button = new View()
        {
            @Override
            public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float deltaTicks)
            {
                if (this.visibility != 0) return;
                final boolean hovered = this.isInBounds(mouseX, mouseY);
                if (hovered)
                {
                    guiGraphics.fill(this.x, this.y, this.x + this.measuredWidth,
                            this.y + this.measuredHeight, 0xFF363A48);
                    // Requested on every frame the pointer is inside, so the tooltip lasts only
                    // while hovering.
                    GuiTooltip.request(tooltip);
                }

                // Example: with a RESET_SIZE of 12 and 7-character rows, (12 - 7) / 2 = 2 by
                // integer division. The icon therefore starts 2 px in and leaves 3 px on the far
                // side, both across and down.
                final int startX = this.x + (this.measuredWidth - RESET_ICON[0].length()) / 2;
                final int startY = this.y + (this.measuredHeight - RESET_ICON.length) / 2;
                // Each '#' becomes one 1x1 fill, offset by its column and row from the centred
                // start.
                for (int row = 0; row < RESET_ICON.length; row++)
                    for (int column = 0; column < RESET_ICON[row].length(); column++)
                        if (RESET_ICON[row].charAt(column) == '#')
                            guiGraphics.fill(startX + column, startY + row,
                                    startX + column + 1, startY + row + 1, 0xFFFF8C42);
            }
        };
        button.setOnClickListener(onReset);
        return button;
    }

    private void resetVisible()
    {
        // Resets only rows that are visible and changed. This relies on the visibility set by the
        // last refresh, so during a search only the matching rows are reset. refresh then runs
        // once after all the resets.
        for (final Setting setting : this.settings)
            if (setting.row().getVisibility() == 0 && setting.changed().getAsBoolean())
                setting.reset().run();
        this.refresh();
    }

    /**
     * Applies the search filter and category selection, syncs greyed
     * dependants, the reset controls' visibility, the title and the
     * sidebar highlight.
     */
    private void refresh()
    {
        final String needle = this.query.trim().toLowerCase(Locale.ROOT);
        final boolean searching = !needle.isEmpty();
        // An active search overrides the weapons selection, so typing in the field always brings
        // the settings list back.
        final boolean showWeapons = this.weaponsSelected && !searching;
        final Set<ConfigOptions.Category> shownCategories = EnumSet.noneOf(ConfigOptions.Category.class);
        boolean anyChanged = false;

        for (final Setting setting : this.settings)
        {
            // Every row is synced, hidden ones included, so a row that a later filter change
            // reveals already shows its current state.
            setting.sync().run();
            final boolean changed = setting.changed().getAsBoolean();
            // The reset button is shown only while the setting differs from its default.
            setting.resetButton().setVisibility(changed ? 0 : 4);

            // Rows are never shown in the weapons view. During a search, a row shows when its
            // lowercased search text contains the needle. Otherwise it shows under All or under
            // its own category. Example: the query " AbC " becomes "abc".
            final boolean shown = !showWeapons && (searching
                    ? setting.searchText().contains(needle)
                    : (this.selectedCategory == null || this.selectedCategory == setting.category()));
            setting.row().setVisibility(shown ? 0 : 8);
            if (shown)
            {
                shownCategories.add(setting.category());
                // Only shown rows count toward anyChanged, matching the rows that resetVisible
                // would act on.
                anyChanged |= changed;
            }
        }

        // Headers appear only in the All and search views. Even there, a header is hidden when
        // none of its category's rows are shown.
        final boolean showHeaders = searching || this.selectedCategory == null;
        this.sectionHeaders.forEach((category, header) ->
                header.setVisibility(showHeaders && shownCategories.contains(category)
                        ? 0 : 8));

        this.settingsScroll.setVisibility(showWeapons ? 8 : 0);
        this.weaponsView.setVisibility(showWeapons ? 0 : 8);
        // Shown when no row is shown outside the weapons view. This also covers a category that
        // has no rows at all.
        this.noResults.setVisibility(!showWeapons && shownCategories.isEmpty() ? 0 : 8);
        this.resetAllButton.setVisibility(showWeapons ? 8 : 0);
        // Enabled only when at least one shown row differs from its default.
        this.resetAllButton.setEnabled(anyChanged);

        // Title precedence is: search results, then weapons, then the selected category or All.
        if (searching)
        {
            this.title.setText(I18n.get("mobends.gui.config.search_results"));
        }
        else if (showWeapons)
        {
            this.title.setText(I18n.get("mobends.gui.weapons"));
        }
        else
        {
            this.title.setText(I18n.get(this.selectedCategory == null
                    ? ALL_KEY
                    : this.selectedCategory.getTranslationKey()));
        }

        // Runs last, after the query and selection it reads have been applied.
        this.navItems.forEach(NavItem::update);
    }

    /**
     * Lays out a toolbar (id field plus add button), a hint line and a scrolling list. The list's
     * rows are replaced wholesale by refreshWeaponList.
     */
    private View buildWeaponsView()
    {
        this.weaponsView.setPadding(5, 5, 5, 5);

        final LinearLayout toolbar = new LinearLayout(0);
        toolbar.setGravity(16);
        // Submitting the field goes through the same path as the add button.
        this.weaponField.setOnSubmitListener(this::addWeaponFromField);
        final LayoutParams fieldParams = new LayoutParams(0, 20, 1f);
        fieldParams.setMargins(0, 0, 5, 0);
        toolbar.addView(this.weaponField, fieldParams);
        final Button addButton = new Button(I18n.get("mobends.gui.weapons.add"));
        addButton.setOnClickListener(() -> {
            this.addWeaponFromField();
            // Focus is handed back to the field after adding, so another id can be typed straight
            // away.
            this.weaponField.requestFocus();
        });
        toolbar.addView(addButton, new LayoutParams(WEAPON_ADD_WIDTH, 20));
        final LayoutParams toolbarParams = new LayoutParams(-1, 20);
        toolbarParams.setMargins(0, 0, 0, 3);
        this.weaponsView.addView(toolbar, toolbarParams);

        final TextView hint = new TextView(I18n.get("mobends.gui.weapons.hint"));
        hint.setTextColor(0xFF9098B0);
        hint.setTextSize(10f);
        final LayoutParams hintParams =
                new LayoutParams(-1, -2);
        hintParams.setMargins(0, 0, 0, 5);
        this.weaponsView.addView(hint, hintParams);

        final ScrollView scrollView = new ScrollView();
        this.weaponList.setLayoutParams(new LayoutParams(-1, -2));
        scrollView.addView(this.weaponList,
                new LayoutParams(-1, -2));
        this.weaponsView.addView(scrollView, LayoutParams.matchParent());

        return this.weaponsView;
    }

    private void addWeaponFromField()
    {
        final String itemId = CustomWeapons.normalize(this.weaponField.getText());
        // A null result from normalize means there is nothing to add, so the typed text stays as
        // it is.
        if (itemId == null) return;
        // Only when the config reports an addition does this invalidate CustomWeapons, clear the
        // field and queue a rebuild. On false, the typed text is kept.
        if (CoreClientConfig.getInstance().addCustomWeapon(itemId))
        {
            CustomWeapons.invalidate();
            this.weaponField.setText("");
            // Rebuilding the list is queued on the client instead of done here
            Minecraft.getInstance().tell(this::refreshWeaponList);
        }
    }

    private void removeWeapon(String itemId)
    {
        // Does nothing when the config reports that no entry was removed.
        if (CoreClientConfig.getInstance().removeCustomWeapon(itemId))
        {
            CustomWeapons.invalidate();
            Minecraft.getInstance().tell(this::refreshWeaponList);
        }
    }

    /**
     * Rebuilds every row from the config's current list on each call and updates the weapons nav
     * count. An empty list gets a single placeholder line and returns early.
     */
    private void refreshWeaponList()
    {
        this.weaponList.removeAllViews();
        final List<String> weapons = CoreClientConfig.getInstance().getCustomWeapons();
        this.weaponsNav.count().setText(String.valueOf(weapons.size()));

        if (weapons.isEmpty())
        {
            final TextView empty = new TextView(I18n.get("mobends.gui.weapons.empty"));
            empty.setTextColor(0xFF9098B0);
            empty.setTextSize(10f);
            empty.setPadding(10, 5, 10, 5);
            this.weaponList.addView(empty, new LayoutParams(-1, -2));
            return;
        }

        for (final String weapon : weapons)
        {
            final LinearLayout row = new LinearLayout(0);
            row.setGravity(16);
            row.setBackgroundColor(0xF0161820);
            row.setPadding(10, 0, 5, 0);

            final TextView name = new TextView(weapon);
            name.setTextColor(0xFFE8ECF4);
            name.setTextSize(11f);
            name.setMaxLines(1);
            row.addView(name, new LayoutParams(0, -2, 1f));

            final Button removeButton = new Button(I18n.get("mobends.gui.weapons.remove"));
            removeButton.setTextSize(10f);
            // Each remove button captures its own id string, so a click removes exactly the entry
            // shown on its row.
            removeButton.setOnClickListener(() -> this.removeWeapon(weapon));
            row.addView(removeButton, new LayoutParams(WEAPON_REMOVE_WIDTH, WEAPON_ROW_BUTTON_HEIGHT));

            final LayoutParams rowParams = new LayoutParams(-1, WEAPON_ROW_HEIGHT);
            rowParams.setMargins(0, 0, 0, 3);
            this.weaponList.addView(row, rowParams);
        }
    }

}
