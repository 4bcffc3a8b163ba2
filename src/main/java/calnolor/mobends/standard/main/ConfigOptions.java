/*
 * Lists the boolean options of the config screen, each tied to a ModConfig field by a getter and a
 * setter lambda, with a category, a default and translation keys built from its key. Setting an
 * option writes the field and saves the value in the client config.
 */
package calnolor.mobends.standard.main;

import calnolor.mobends.core.configuration.CoreClientConfig;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * The options of the config screen over the {@link ModConfig} flags, each in a category and
 * saved in the client config under its key.
 */
public final class ConfigOptions
{
    public enum Category
    {
        MOBS("mobends.gui.config.category.mobs"),
        COMBAT("mobends.gui.config.category.combat");

        private final String translationKey;

        Category(String translationKey)
        {
            this.translationKey = translationKey;
        }

        public String getTranslationKey()
        {
            return this.translationKey;
        }
    }

    public static final class Option
    {
        private final String key;
        private final Category category;
        @Nullable
        private final Option parent;
        private final boolean defaultValue;
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;

        private Option(String key, Category category, @Nullable Option parent, boolean defaultValue,
                       BooleanSupplier getter, Consumer<Boolean> setter)
        {
            this.key = key;
            this.category = category;
            this.parent = parent;
            this.defaultValue = defaultValue;
            this.getter = getter;
            this.setter = setter;
        }

        /**
         * The option's name in the config file and in the server's rules.
         */
        public String getKey()
        {
            return this.key;
        }

        public Category getCategory()
        {
            return this.category;
        }

        /**
         * The option this one only works under, or null.
         */
        @Nullable
        public Option getParent()
        {
            return this.parent;
        }

        public String getTranslationKey()
        {
            return "mobends.gui.config.option." + this.key;
        }

        public String getDescriptionKey()
        {
            return this.getTranslationKey() + ".desc";
        }

        public boolean get()
        {
            return this.getter.getAsBoolean();
        }

        public boolean getDefault()
        {
            return this.defaultValue;
        }

        /**
         * Sets the flag without saving it, as loading the config does.
         */
        public void apply(boolean value)
        {
            this.setter.accept(value);
        }

        /**
         * Sets the flag and saves it in the client config.
         */
        public void set(boolean value)
        {
            this.apply(value);
            CoreClientConfig.getInstance().setOption(this.key, value);
        }
    }

    private static final List<Option> ALL = List.of(
            new Option("mobsCanSpin", Category.MOBS, null, true,
                    () -> ModConfig.mobsCanSpin, value -> ModConfig.mobsCanSpin = value),
            new Option("zombieFistAttacks", Category.MOBS, null, true,
                    () -> ModConfig.zombieFistAttacks, value -> ModConfig.zombieFistAttacks = value),
            new Option("showMaceShockwave", Category.COMBAT, null, true,
                    () -> ModConfig.showMaceShockwave, value -> ModConfig.showMaceShockwave = value));

    private ConfigOptions()
    {
    }

    public static List<Option> all()
    {
        return ALL;
    }
}
