/*
 * Mixes into a set of model classes so that each instance keeps the root model part its
 * constructor received and exposes it through ModelRootHolder. The field is set at the end of the
 * constructor, so mobends$getRoot returns null until construction has finished.
 */
package calnolor.mobends.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import calnolor.mobends.core.vanilla.ModelRootHolder;

import net.minecraft.class_4041;
import net.minecraft.class_4495;
import net.minecraft.class_4791;
import net.minecraft.class_549;
import net.minecraft.class_558;
import net.minecraft.class_5772;
import net.minecraft.class_582;
import net.minecraft.class_597;
import net.minecraft.class_602;
import net.minecraft.class_624;
import net.minecraft.class_630;
import net.minecraft.class_7201;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps the root model part passed to these models' constructors. */
@Mixin({
        class_624.class, class_597.class, class_558.class, class_5772.class, class_4495.class,
        class_4041.class, class_4791.class, class_549.class, class_582.class, class_7201.class,
        class_602.class
})
public abstract class AgeableModelRootMixin implements ModelRootHolder {

    // Unique stops this added field from clashing with fields of the target classes, and the
    // prefix keeps its name apart.
    @Unique
    private class_630 mobends$root;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void mobends$keepRoot(
            CallbackInfo callbackInfo, @Local(argsOnly = true) class_630 root
    ) {
        mobends$root = root;
    }

    @Override
    public class_630 mobends$getRoot() {
        return mobends$root;
    }
}
