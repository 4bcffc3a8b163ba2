package calnolor.mobends.core.animation.controller;

public interface IAnimationController<D>
{
    void perform(D data);
}
