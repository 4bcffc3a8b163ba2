/*
 * The interface of an animation controller, generic over its data type: one method, perform, that
 * poses the given data for the current frame.
 */
package calnolor.mobends.core.animation.controller;

public interface IAnimationController<D>
{
    void perform(D data);
}
