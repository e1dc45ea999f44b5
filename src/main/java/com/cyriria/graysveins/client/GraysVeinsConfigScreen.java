/*
 * Builds the settings screen for ore rendering rules. It has two layouts: ALL mode edits one
 * global rule with fixed buttons, and CUSTOM mode shows a two-column ore group selector, controls
 * for the selected group and a scrollbar. Each edit changes the live config in memory and marks a
 * pending apply. Apply Textures saves, regenerates the pack and reloads resources, while Done
 * rolls pending edits back to the saved snapshot. Scrolling and toggles rebuild through
 * setScreen(this), which reruns init on the same instance, so all state lives in fields.
 * Reflection is used to read the mouse button, the selected packs and the reload call.
 */
package com.cyriria.graysveins.client;

import com.cyriria.graysveins.config.ConfigMode;
import com.cyriria.graysveins.config.GraysVeinsConfig;
import com.cyriria.graysveins.config.GraysVeinsConfigManager;
import com.cyriria.graysveins.config.OreRule;
import com.cyriria.graysveins.render.OreCatalog;
import com.cyriria.graysveins.resources.GeneratedResourcePackManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GraysVeinsConfigScreen extends Screen {
    private static final int BUTTON_WIDTH = 180;
    private static final int BUTTON_HEIGHT = 20;
    private static final int CUSTOM_MAX_PANEL_WIDTH = 620;
    private static final int CUSTOM_SELECTOR_GAP = 6;
    /**
     * Serves as both the row pitch of the selector grid and the distance scrolled per wheel notch.
     */
    private static final int CUSTOM_SCROLL_STEP = 26;
    private static final int CUSTOM_SCROLLBAR_WIDTH = 10;

    private final Screen parent;
    /**
     * Config state when the screen opened or at the last successful apply; onClose restores it
     * when edits are pending.
     */
    private GraysVeinsConfig savedSnapshot;
    private int customPage = 0;
    /**
     * Pixels the custom content is shifted up, kept within 0 to customMaxScroll; it survives
     * rebuilds because init runs again on this same instance.
     */
    private int customScroll = 0;
    /**
     * Vertical viewport of the custom layout; a widget is created only if its top y falls inside
     * it.
     */
    private int customContentTop = 0;
    private int customContentBottom = 0;
    private int customContentHeight = 0;
    private int customMaxScroll = 0;
    /**
     * Scrollbar geometry, computed in updateCustomScrollbarGeometry and read by the drag logic on
     * later frames.
     */
    private int customScrollbarX = 0;
    private int customScrollbarY = 0;
    private int customScrollbarHeight = 0;
    private int customScrollbarThumbY = 0;
    private int customScrollbarThumbHeight = 0;
    /**
     * Keeps a drag going after the cursor leaves the track, for as long as the left button stays
     * held.
     */
    private boolean draggingCustomScrollbar = false;
    /**
     * -1 means no status banner was placed in this build, so the render pass draws no banner text.
     */
    private int statusBannerTextY = -1;

    private boolean pendingTextureApply = false;
    /** True after a failed apply has saved edits that Done must not leave on disk. */
    private boolean failedApplySaved = false;
    /**
     * Null when no Apply button exists in this build, for example when it is scrolled out of the
     * custom viewport.
     */
    private Button applyButton;

    public GraysVeinsConfigScreen(Screen parent) {
        super(Component.translatable("graysveins.screen.title"));
        this.parent = parent;
        this.savedSnapshot = GraysVeinsConfigManager.snapshot();
    }

    @Override
    protected void init() {
        // init runs on every rebuild, so old widgets and stale references are cleared before the
        // layout is built again.
        clearWidgets();
        this.statusBannerTextY = -1;
        this.applyButton = null;

        GraysVeinsConfig config = GraysVeinsConfigManager.get();

        int centerX = width / 2;
        int y = 36;

        // Custom mode builds its whole scrollable layout, including its own Apply and Done
        // buttons, and then returns.
        if (config.mode == ConfigMode.CUSTOM) {
            initCustomMode(centerX, y, config);
            return;
        }

        addConfigurationButton(centerX, y, config);

        int contentStartY = y + 32;

        String packStatus = generatedPackStatusMessage();
        if (!packStatus.isEmpty()) {
            // An inactive, empty button serves as the banner background; the text is drawn each
            // frame at statusBannerTextY. Its width is at most 560 and leaves 16 px of margin on
            // each side.
            Button statusBanner = Button
                    .builder(Component.empty(), button -> {})
                    .bounds(centerX - Math.min(width - 32, 560) / 2, y + 24, Math.min(width - 32, 560), BUTTON_HEIGHT)
                    .build();
            statusBanner.active = false;
            addRenderableWidget(statusBanner);
            this.statusBannerTextY = y + 24 + 6;
            // Pushes the rule toggles down so they sit below the banner.
            contentStartY += 26;
        }

        initAllMode(centerX, contentStartY, config.globalRule);
        addFixedFooterButtons(centerX);
    }

    private void addConfigurationButton(int centerX, int y, GraysVeinsConfig config) {
        addRenderableWidget(Button.builder(Component.literal("Configuration: " + prettyMode(config.mode)), button -> {
            // When switching from ALL to CUSTOM, the global rule is copied into the per-group
            // rules, so custom mode starts from the current global settings. The scroll offset is
            // reset on every toggle.
            ConfigMode previousMode = config.mode;
            config.mode = config.mode.toggle();
            if (previousMode == ConfigMode.ALL && config.mode == ConfigMode.CUSTOM) {
                GraysVeinsConfigManager.copyGlobalRuleToCustomRules();
            }
            this.customScroll = 0;
            markPendingApply();
            rebuild();
        }).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }

    private void addFixedFooterButtons(int centerX) {
        // The ALL-mode footer is pinned to the bottom: Apply sits 52 px up and Done 28 px up.
        this.applyButton = Button.builder(Component.literal("Apply Textures"), button -> applyTexturesFromButton())
                .bounds(centerX - BUTTON_WIDTH / 2, height - 52, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build();
        // Enabled only while there are unapplied edits.
        this.applyButton.active = this.pendingTextureApply;
        addRenderableWidget(this.applyButton);

        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(centerX - BUTTON_WIDTH / 2, height - 28, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    private void initAllMode(int centerX, int y, OreRule rule) {
        // Glow implies outline. Forcing it before the widgets are built lets the Outline button
        // show as a disabled ON.
        if (rule.glow) {
            rule.outline = true;
        }

        addToggle(centerX, y, "Animation", rule.animation, value -> rule.animation = value);
        y += 24;

        if (rule.glow) {
            addDisabledToggle(centerX, y, "Outline", true);
        } else {
            addToggle(centerX, y, "Outline", rule.outline, value -> rule.outline = value);
        }
        y += 24;

        addToggle(centerX, y, "Glow", rule.glow, value -> {
            rule.glow = value;
            if (value) {
                rule.outline = true;
            }
        });
        y += 24;

        if (rule.glow) {
            // The strength slider exists only while glow is on.
            addRenderableWidget(new GlowSlider(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT, rule, this::markPendingApply));
        }
    }

    private void initCustomMode(int centerX, int startY, GraysVeinsConfig config) {
        List<OreCatalog.OreGroup> groups = OreCatalog.groups();
        // Clamps the remembered page into the index range of the current group list.
        int maxPage = Math.max(0, groups.size() - 1);

        if (customPage > maxPage) {
            customPage = maxPage;
        }
        if (customPage < 0) {
            customPage = 0;
        }

        OreCatalog.OreGroup group = groups.get(customPage);
        // A group without a rule gets a copy of its default, so edits never change the group's
        // default rule itself.
        OreRule rule = config.customRules.computeIfAbsent(group.id(), id -> group.defaultRule().copy());
        OreCatalog.sanitizeRuleForGroup(rule, group);

        // Blue netherite forces glow on, which hides the slider and locks the Glow button at ON.
        boolean blueNetheriteForcesGlow = OreCatalog.supportsBlueNetherite(group) && rule.blueNetherite;
        boolean glowForcesOutline = rule.glow;
        boolean showBlueNetheriteToggle = OreCatalog.supportsBlueNetherite(group);
        boolean showGlowSlider = rule.glow && group.supportsGlow() && !blueNetheriteForcesGlow;

        // Panel width is min(width-104, 620), raised to at least 300, then shrunk to max(240,
        // width-52) if it is too wide. For width 320: min(216, 620)=216, raised to 300; 300 > 268,
        // so it becomes 268.
        int panelWidth = Math.min(width - 104, CUSTOM_MAX_PANEL_WIDTH);
        panelWidth = Math.max(300, panelWidth);

        if (panelWidth > width - 52) {
            panelWidth = Math.max(240, width - 52);
        }

        int panelLeft = (width - panelWidth) / 2;
        int columns = 2;
        // Two equal columns with a 6 px gap; a 620 px panel gives (620-6)/2 = 307 px per button.
        int selectorWidth = (panelWidth - CUSTOM_SELECTOR_GAP) / columns;
        // Ceiling division: 7 groups give 4 rows.
        int selectorRows = (groups.size() + columns - 1) / columns;
        int rowStep = CUSTOM_SCROLL_STEP;
        // Rows are 26 px apart but the last one needs no trailing gap, so 4 rows give 104-6 = 98
        // px.
        int selectorHeight = selectorRows * rowStep;
        if (selectorHeight > 0) {
            selectorHeight -= CUSTOM_SELECTOR_GAP;
        }

        int selectedControlsHeight = selectedOreControlsHeight(showBlueNetheriteToggle, showGlowSlider);

        // The viewport spans from y 36 to 4 px above the screen bottom, and is never shorter than
        // 20 px.
        this.customContentTop = 36;
        this.customContentBottom = Math.max(customContentTop + 20, height - 4);

        // docY walks the content in unscrolled coordinates. Each section records its position
        // here, and its screen y is that position minus customScroll.
        int docY = startY;

        int configY = docY;
        docY += 32;

        int statusY = -1;
        String packStatus = generatedPackStatusMessage();
        if (!packStatus.isEmpty()) {
            statusY = docY;
            docY += 32;
        }

        int selectorY = docY;
        docY += selectorHeight + 18;

        int selectedControlsTop = docY;
        docY += selectedControlsHeight + 18;

        int applyY = docY;
        docY += BUTTON_HEIGHT + 6;

        int doneY = docY;
        docY += BUTTON_HEIGHT;

        // Example with startY 36, no banner, 4 selector rows and 2 control rows: config at 36,
        // selector at 68, controls at 184 (height 46), Apply at 248, Done at 274, so contentBottom
        // = 8+294 = 302.
        int contentBottom = 8 + docY;

        // With a screen height of 240, the viewport bottom is 236, so contentHeight = 302-36 = 266
        // and maxScroll = 302-236 = 66.
        this.customContentHeight = Math.max(1, contentBottom - customContentTop);
        this.customMaxScroll = Math.max(0, contentBottom - customContentBottom);
        // Content can shrink between rebuilds, for example when the slider hides, so the offset is
        // clamped again.
        if (customScroll > customMaxScroll) {
            customScroll = customMaxScroll;
        }
        if (customScroll < 0) {
            customScroll = 0;
        }

        updateCustomScrollbarGeometry(panelLeft, panelWidth);

        int configScreenY = configY - customScroll;
        // Widgets whose top is outside the viewport are not created at all, rather than being
        // clipped.
        if (withinCustomViewport(configScreenY)) {
            addConfigurationButton(centerX, configScreenY, config);
        }

        if (statusY >= 0) {
            int statusScreenY = statusY - customScroll;
            if (withinCustomViewport(statusScreenY)) {
                Button statusBanner = Button
                        .builder(Component.empty(), button -> {})
                        .bounds(centerX - Math.min(width - 32, 560) / 2, statusScreenY, Math.min(width - 32, 560), BUTTON_HEIGHT)
                        .build();
                statusBanner.active = false;
                addRenderableWidget(statusBanner);
                this.statusBannerTextY = statusScreenY + 6;
            }
        }

        for (int i = 0; i < groups.size(); i++) {
            OreCatalog.OreGroup selectorGroup = groups.get(i);
            int row = i / columns;
            int column = i % columns;
            int x = panelLeft + column * (selectorWidth + CUSTOM_SELECTOR_GAP);
            int buttonY = selectorY + row * rowStep - customScroll;
            // A bullet marks the selected group, and that group's button is also disabled.
            String label = i == customPage ? "• " + selectorGroup.displayName() : selectorGroup.displayName();

            if (withinCustomViewport(buttonY)) {
                Button selector = Button.builder(Component.literal(label), button -> {
                    // Selecting a group keeps the scroll offset, so the layout rebuilds at the
                    // same position.
                    customPage = groups.indexOf(selectorGroup);
                    rebuild();
                }).bounds(x, buttonY, selectorWidth, BUTTON_HEIGHT).build();
                selector.active = i != customPage;
                addRenderableWidget(selector);
            }
        }

        addSelectedOreControls(
                centerX,
                panelLeft,
                panelWidth,
                selectedControlsTop - customScroll,
                group,
                rule,
                showBlueNetheriteToggle,
                showGlowSlider,
                blueNetheriteForcesGlow,
                glowForcesOutline
        );

        // In custom mode, Apply and Done scroll with the content instead of being pinned to the
        // bottom.
        addScrollableFooterButtons(centerX, applyY - customScroll);
        addCustomScrollbarWidgets();
    }

    /**
     * The title row and the toggle row are always present, plus one row for each optional control.
     * With both shown, 4 rows give 4*20 + 3*6 = 98 px.
     */
    private int selectedOreControlsHeight(boolean showBlueNetheriteToggle, boolean showGlowSlider) {
        int rows = 2;
        if (showBlueNetheriteToggle) {
            rows++;
        }
        if (showGlowSlider) {
            rows++;
        }
        return rows * BUTTON_HEIGHT + (rows - 1) * CUSTOM_SELECTOR_GAP;
    }

    private void addScrollableFooterButtons(int centerX, int y) {
        if (withinCustomViewport(y)) {
            this.applyButton = Button.builder(Component.literal("Apply Textures"), button -> applyTexturesFromButton())
                    .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .build();
            this.applyButton.active = this.pendingTextureApply;
            addRenderableWidget(this.applyButton);
        }
        y += BUTTON_HEIGHT + 6;

        if (withinCustomViewport(y)) {
            addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                    .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .build());
        }
    }

    private void addSelectedOreControls(
            int centerX,
            int panelLeft,
            int panelWidth,
            int y,
            OreCatalog.OreGroup group,
            OreRule rule,
            boolean showBlueNetheriteToggle,
            boolean showGlowSlider,
            boolean blueNetheriteForcesGlow,
            boolean glowForcesOutline
    ) {
        // The title, the blue netherite toggle and the slider share this width, capped at 360 and
        // centred.
        int titleWidth = Math.min(panelWidth, 360);

        if (withinCustomViewport(y)) {
            Button titleButton = Button.builder(Component.literal(group.displayName()), button -> {})
                    .bounds(centerX - titleWidth / 2, y, titleWidth, BUTTON_HEIGHT)
                    .build();
            titleButton.active = false;
            addRenderableWidget(titleButton);
        }
        // y advances even when the row was skipped, so later rows keep their positions.
        y += BUTTON_HEIGHT + 6;

        // Three toggles share a row. A 620 px panel gives (620-12)/3 = 202 px each, at offsets 0,
        // 208 and 416.
        int toggleWidth = (panelWidth - CUSTOM_SELECTOR_GAP * 2) / 3;

        if (withinCustomViewport(y)) {
            if (group.supportsAnimation()) {
                addSmallToggle(panelLeft, y, "Anim", rule.animation, value -> rule.animation = value, toggleWidth);
            } else {
                addDisabledSmallButton(panelLeft, y, "Anim: N/A", toggleWidth);
            }

            if (glowForcesOutline) {
                addDisabledSmallButton(panelLeft + toggleWidth + CUSTOM_SELECTOR_GAP, y, "Outline: ON", toggleWidth);
            } else {
                addSmallToggle(panelLeft + toggleWidth + CUSTOM_SELECTOR_GAP, y, "Outline", rule.outline, value -> rule.outline = value, toggleWidth);
            }

            if (group.supportsGlow()) {
                if (blueNetheriteForcesGlow) {
                    addDisabledSmallButton(panelLeft + (toggleWidth + CUSTOM_SELECTOR_GAP) * 2, y, "Glow: ON", toggleWidth);
                } else {
                    addSmallToggle(panelLeft + (toggleWidth + CUSTOM_SELECTOR_GAP) * 2, y, "Glow", rule.glow, value -> {
                        rule.glow = value;
                        if (value) {
                            rule.outline = true;
                        }
                    }, toggleWidth);
                }
            } else {
                addDisabledSmallButton(panelLeft + (toggleWidth + CUSTOM_SELECTOR_GAP) * 2, y, "Glow: N/A", toggleWidth);
            }
        }

        y += BUTTON_HEIGHT + 6;

        if (showBlueNetheriteToggle) {
            if (withinCustomViewport(y)) {
                // Turning blue netherite on also forces glow, outline and animation on. Turning it
                // off leaves those values as they are.
                addSmallToggle(centerX - titleWidth / 2, y, "Blue Netherite", rule.blueNetherite, value -> {
                    rule.blueNetherite = value;
                    if (value) {
                        rule.glow = true;
                        rule.outline = true;
                        rule.animation = true;
                    }
                }, titleWidth);
            }
            y += BUTTON_HEIGHT + 6;
        }

        // The slider is the last row, so y does not advance after it, matching
        // selectedOreControlsHeight.
        if (showGlowSlider) {
            if (withinCustomViewport(y)) {
                addRenderableWidget(new GlowSlider(
                        centerX - titleWidth / 2,
                        y,
                        titleWidth,
                        BUTTON_HEIGHT,
                        rule,
                        () -> {
                            GraysVeinsConfigManager.markCustomRulesEdited();
                            markPendingApply();
                        }
                ));
            }
        }
    }

    /**
     * Places the bar 8 px right of the panel, but never closer than 8 px to the right edge of the
     * screen.
     */
    private void updateCustomScrollbarGeometry(int panelLeft, int panelWidth) {
        this.customScrollbarX = Math.min(width - CUSTOM_SCROLLBAR_WIDTH - 8, panelLeft + panelWidth + 8);
        this.customScrollbarY = customContentTop;
        this.customScrollbarHeight = Math.max(1, customContentBottom - customContentTop);

        // With nothing to scroll, the thumb fills the whole track.
        if (customMaxScroll <= 0) {
            this.customScrollbarThumbY = customScrollbarY;
            this.customScrollbarThumbHeight = customScrollbarHeight;
            return;
        }

        int viewportHeight = Math.max(1, customContentBottom - customContentTop);
        // Thumb height is viewport squared divided by content height, at least 24 and at most the
        // viewport. Example: viewport 200, content 266 gives 150, travel 50; scroll 33 of 66 puts
        // the thumb at 36+25 = 61.
        this.customScrollbarThumbHeight = Math.max(24, (int) Math.round((double) viewportHeight * viewportHeight / Math.max(1, customContentHeight)));
        if (customScrollbarThumbHeight > viewportHeight) {
            customScrollbarThumbHeight = viewportHeight;
        }
        int thumbTravel = Math.max(1, viewportHeight - customScrollbarThumbHeight);
        this.customScrollbarThumbY = customScrollbarY + (int) Math.round((double) customScroll / customMaxScroll * thumbTravel);
    }

    /**
     * Both parts are buttons whose clicks do nothing. Dragging is handled by polling the mouse in
     * maybeHandleCustomScrollbarDrag.
     */
    private void addCustomScrollbarWidgets() {
        if (customMaxScroll <= 0) {
            return;
        }

        Button track = Button.builder(
                        Component.empty(),
                        button -> {
                        }
                )
                .bounds(customScrollbarX, customScrollbarY, CUSTOM_SCROLLBAR_WIDTH, customScrollbarHeight)
                .build();
        track.active = false;
        addRenderableWidget(track);

        Button thumb = Button.builder(
                        Component.empty(),
                        button -> {
                        }
                )
                .bounds(customScrollbarX, customScrollbarThumbY, CUSTOM_SCROLLBAR_WIDTH, customScrollbarThumbHeight)
                .build();
        // Left active so it renders differently from the inactive track.
        thumb.active = true;
        addRenderableWidget(thumb);
    }

    /**
     * A half-open range tested on a widget's top edge only, so the lowest widget may reach below
     * the viewport.
     */
    private boolean withinCustomViewport(int y) {
        return y >= customContentTop && y < customContentBottom;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel scrolls only in custom mode, and only while the cursor is vertically within
        // the viewport.
        if (GraysVeinsConfigManager.get().mode == ConfigMode.CUSTOM
                && mouseY >= customContentTop
                && mouseY <= customContentBottom) {
            int oldScroll = customScroll;
            // A positive amount (wheel up) lowers the offset. One notch of 1.0 moves 26 px.
            customScroll -= (int) Math.round(verticalAmount * CUSTOM_SCROLL_STEP);
            customScroll = clampCustomScroll(customScroll);
            // If the offset is already at a limit, nothing rebuilds and the event falls through to
            // the base screen.
            if (customScroll != oldScroll) {
                rebuild();
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private int clampCustomScroll(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > customMaxScroll) {
            value = customMaxScroll;
        }
        return value;
    }

    /**
     * Called every frame from the render pass rather than from mouse events.
     */
    private void maybeHandleCustomScrollbarDrag(int mouseX, int mouseY) {
        if (GraysVeinsConfigManager.get().mode != ConfigMode.CUSTOM || customMaxScroll <= 0) {
            this.draggingCustomScrollbar = false;
            return;
        }

        boolean leftPressed = isLeftMousePressed();
        if (!leftPressed) {
            this.draggingCustomScrollbar = false;
            return;
        }

        // The hit area extends 6 px beyond each side of the bar so thin-bar grabs are easier.
        boolean overScrollbar = mouseX >= customScrollbarX - 6
                && mouseX <= customScrollbarX + CUSTOM_SCROLLBAR_WIDTH + 6
                && mouseY >= customScrollbarY
                && mouseY <= customScrollbarY + customScrollbarHeight;

        // Once a drag has started, it keeps tracking the cursor anywhere on screen until the
        // button is released.
        if (draggingCustomScrollbar || overScrollbar) {
            this.draggingCustomScrollbar = true;
            scrollCustomToMouse(mouseY);
        }
    }

    /**
     * Reads the raw button state through whichever accessor names exist at runtime. First a GLFW
     * window handle, then a mouseHandler field. If neither is found it reports not pressed.
     */
    private boolean isLeftMousePressed() {
        if (minecraft == null) {
            return false;
        }

        Object window = invokeFirst(minecraft, "getWindow", "window");
        Object handleValue = window == null ? null : invokeFirst(window, "getWindow", "getHandle", "handle");
        // A numeric window handle lets GLFW be queried directly for the left button state.
        if (handleValue instanceof Number handle) {
            return org.lwjgl.glfw.GLFW.glfwGetMouseButton(handle.longValue(), org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        }

        // Fallback path: a public field first, then a declared field made accessible.
        Object mouseHandler = null;
        try {
            java.lang.reflect.Field field = minecraft.getClass().getField("mouseHandler");
            mouseHandler = field.get(minecraft);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            try {
                java.lang.reflect.Field field = minecraft.getClass().getDeclaredField("mouseHandler");
                field.setAccessible(true);
                mouseHandler = field.get(minecraft);
            } catch (ReflectiveOperationException | RuntimeException ignoredAgain) {
                return false;
            }
        }

        // If the handler is null, each attempt throws inside invokeFirst and is swallowed, so the
        // result becomes null and the method reports false.
        Object value = invokeFirst(mouseHandler, "isLeftPressed", "isLeftButtonDown", "isLeftMouseButtonDown");
        return value instanceof Boolean pressed && pressed;
    }

    private void scrollCustomToMouse(double mouseY) {
        // Maps the cursor so the thumb's centre follows it. Example: track at 36, thumb 150,
        // travel 50, mouseY 136 gives (136-36-75)/50 = 0.5, so scroll is 33 of 66.
        int thumbTravel = Math.max(1, customScrollbarHeight - customScrollbarThumbHeight);
        double relative = (mouseY - customScrollbarY - customScrollbarThumbHeight / 2.0) / thumbTravel;
        int oldScroll = customScroll;
        customScroll = clampCustomScroll((int) Math.round(Math.max(0.0, Math.min(1.0, relative)) * customMaxScroll));
        if (customScroll != oldScroll) {
            rebuild();
        }
    }

    private void addToggle(int centerX, int y, String label, boolean current, BooleanSetter setter) {
        addRenderableWidget(Button.builder(Component.literal(label + ": " + onOff(current)), button -> {
            // Writes the negation of the value captured at build time; this is correct because
            // every toggle triggers a rebuild, which recreates the button with the new value.
            setter.set(!current);
            markPendingApply();
            rebuild();
        }).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }

    private void addDisabledToggle(int centerX, int y, String label, boolean current) {
        Button button = Button.builder(Component.literal(label + ": " + onOff(current)), ignored -> {})
                .bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build();
        button.active = false;
        addRenderableWidget(button);
    }

    private void addSmallToggle(int x, int y, String label, boolean current, BooleanSetter setter, int width) {
        addRenderableWidget(Button.builder(Component.literal(label + ": " + onOff(current)), button -> {
            setter.set(!current);
            // Small toggles appear only in custom mode, so each change also flags the custom rules
            // as edited.
            GraysVeinsConfigManager.markCustomRulesEdited();
            markPendingApply();
            rebuild();
        }).bounds(x, y, width, BUTTON_HEIGHT).build());
    }

    private void addDisabledSmallButton(int x, int y, String label, int width) {
        Button button = Button.builder(Component.literal(label), ignored -> {})
                .bounds(x, y, width, BUTTON_HEIGHT)
                .build();
        button.active = false;
        addRenderableWidget(button);
    }

    /**
     * Nothing is written here. Edits stay in memory and only enable Apply. Apply
     * Textures saves them, and Done discards them.
     */
    private void markPendingApply() {
        this.pendingTextureApply = true;
        refreshApplyButton();
    }

    /**
     * Saves to disk before generating, so the pack is built from the config now in memory.
     */
    private void applyTexturesFromButton() {
        GraysVeinsConfigManager.save();
        GeneratedResourcePackManager.GenerateResult result = GeneratedResourcePackManager.generateFromCurrentConfig();
        if (result.success()) {
            requestResourceReload();
            this.pendingTextureApply = false;
            // The snapshot advances only on success. After a failed apply, Done still reverts
            // memory, and the file it saved, to the last successful apply.
            this.savedSnapshot = GraysVeinsConfigManager.snapshot();
            this.failedApplySaved = false;
        } else {
            // On failure the edits stay pending, and the flag tells Done to overwrite the file it
            // just wrote.
            this.pendingTextureApply = true;
            this.failedApplySaved = true;
        }
        // Rebuilding refreshes the status banner and the Apply button state.
        rebuild();
    }

    private void refreshApplyButton() {
        // With no Apply button in this build there is nothing to refresh; the next init reads
        // pendingTextureApply instead.
        if (this.applyButton != null) {
            this.applyButton.setMessage(Component.literal("Apply Textures"));
            this.applyButton.active = this.pendingTextureApply;
        }
    }

    /**
     * Setting this same screen again reruns init, so fields such as scroll and page persist while
     * all widgets are recreated.
     */
    private void rebuild() {
        if (minecraft != null) {
            minecraft.setScreen(this);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Polling the drag before drawing lets a scroll change rebuild the widgets before this
        // frame renders them.
        maybeHandleCustomScrollbarDrag(mouseX, mouseY);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        drawCenteredText(graphics, title.getString(), 12, 0xFFFFFFFF);

        String packStatus = generatedPackStatusMessage();
        // Drawn only when this build placed a banner; in custom mode a banner scrolled off leaves
        // the y at -1.
        if (!packStatus.isEmpty() && statusBannerTextY >= 0) {
            drawCenteredText(graphics, packStatus, statusBannerTextY, 0xFFFFDD55);
        }
    }

    /**
     * Runs during init and on every frame. A missing pack.mcmeta is reported before the enabled
     * check.
     */
    private String generatedPackStatusMessage() {
        Path packDir = GeneratedResourcePackManager.packDirectory();
        if (!Files.exists(packDir.resolve("pack.mcmeta"))) {
            return "Click Apply Textures once to create the generated pack.";
        }

        Boolean enabled = generatedPackAppearsEnabled();
        // Null means the state is unknown and is treated as enabled, so no message is shown.
        if (enabled != null && !enabled) {
            return "Enable Gray's Veins Generated in Resource Packs.";
        }

        return "";
    }

    /**
     * Returns a tri-state result: true or false from the live selected-pack list when it can be
     * read, otherwise the options-file result, which may be null.
     */
    private Boolean generatedPackAppearsEnabled() {
        if (minecraft != null) {
            Object repository = invokeFirst(minecraft, "getResourcePackRepository", "getPackRepository", "getResourcePackManager");
            if (repository != null) {
                Object selectedPacks = invokeFirst(repository, "getSelectedPacks", "getSelectedIds", "getEnabledPacks");
                if (selectedPacks instanceof Iterable<?> iterable) {
                    for (Object pack : iterable) {
                        String text = packText(pack);
                        if (looksLikeGeneratedPack(text)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }

        return generatedPackAppearsEnabledFromOptionsFile();
    }

    private Boolean generatedPackAppearsEnabledFromOptionsFile() {
        // Reads options.txt in the game directory and judges only the first line starting with
        // resourcePacks:.
        Path options = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("options.txt");
        if (!Files.exists(options)) {
            return null;
        }

        try {
            for (String line : Files.readAllLines(options)) {
                if (line.startsWith("resourcePacks:")) {
                    return looksLikeGeneratedPack(line);
                }
            }
        } catch (Exception ignored) {
            // An unreadable file yields unknown (null) rather than disabled.
            return null;
        }

        // A file without a resourcePacks line counts as not enabled.
        return false;
    }

    private boolean looksLikeGeneratedPack(String text) {
        String lower = text == null ? "" : text.toLowerCase();
        // A case-insensitive match that requires all three words somewhere in the text; the
        // lowercasing uses the default locale.
        return lower.contains("gray") && lower.contains("veins") && lower.contains("generated");
    }

    /**
     * Tries public zero-argument methods in order. The first one that runs without throwing wins,
     * even if it returns null, and no later names are tried after that.
     */
    private Object invokeFirst(Object target, String... methodNames) {
        for (String methodName : methodNames) {
            try {
                Method method = target.getClass().getMethod(methodName);
                return method.invoke(target);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return null;
    }

    private String packText(Object pack) {
        // Combines toString with any identifier-like accessor values, so the name match can find
        // the pack however it is exposed.
        StringBuilder builder = new StringBuilder(String.valueOf(pack));
        for (String methodName : new String[]{"getId", "packId", "getName", "getTitle", "id"}) {
            Object value = invokeFirst(pack, methodName);
            if (value != null) {
                builder.append(' ').append(value);
            }
        }
        return builder.toString();
    }

    @Override
    public void onClose() {
        // Unapplied edits are rolled back in memory, and on disk after a failed apply, before leaving.
        if (pendingTextureApply) {
            // Restores the snapshot, and after a failed apply also rewrites the file so the saved
            // config matches the snapshot again.
            GraysVeinsConfigManager.restoreInMemory(savedSnapshot);
            if (failedApplySaved) GraysVeinsConfigManager.save();
            this.pendingTextureApply = false;
        }

        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private boolean requestResourceReload() {
        if (minecraft == null) {
            return false;
        }

        // Tries each name in order. A missing method, or one that throws (which arrives as a
        // reflective exception), moves on to the next name; any other runtime exception stops the
        // search with false.
        for (String methodName : new String[]{"reloadResourcePacks", "reloadResources", "method_1521"}) {
            try {
                Method method = minecraft.getClass().getMethod(methodName);
                method.invoke(minecraft);
                return true;
            } catch (ReflectiveOperationException ignored) {
            } catch (RuntimeException ignored) {
                return false;
            }
        }

        return false;
    }

    @FunctionalInterface
    private interface BooleanSetter {
        void set(boolean value);
    }

    private static String prettyMode(ConfigMode mode) {
        return mode == ConfigMode.ALL ? "All" : "Custom";
    }

    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    private void drawCenteredText(GuiGraphicsExtractor graphics, String text, int y, int color) {
        int x = (width - font.width(text)) / 2;
        graphics.text(font, text, x, y, color, true);
    }

    private static final class GlowSlider extends AbstractSliderButton {
        private final OreRule rule;
        private final Runnable onChange;

        private GlowSlider(int x, int y, int width, int height, OreRule rule, Runnable onChange) {
            // The slider starts at the normalized position of the rule's current strength.
            super(x, y, width, height, Component.empty(), normalize(rule.glowStrength));
            this.rule = rule;
            this.onChange = onChange;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Shown as a rounded percentage; 0.55 displays as 55%.
            setMessage(Component.literal("Glow Strength: " + Math.round(rule.glowStrength * 100.0D) + "%"));
        }

        @Override
        protected void applyValue() {
            // Maps slider positions 0 to 1 onto strengths 0.10 to 1.00; a position of 0.5 gives
            // 0.55.
            rule.glowStrength = 0.10D + this.value * 0.90D;
            onChange.run();
        }

        private static double normalize(double glowStrength) {
            // Inverse of applyValue: a strength of 0.55 that clamp leaves unchanged maps to
            // (0.55-0.10)/0.90 = 0.5.
            return (OreRule.clamp(glowStrength) - 0.10D) / 0.90D;
        }
    }
}
