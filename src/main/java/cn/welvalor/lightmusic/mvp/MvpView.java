/*
 * Lets a presenter reach the controller that passes on its screen's lifecycle calls.
 */
package cn.welvalor.lightmusic.mvp;

public interface MvpView {
    //每个页面实现该接口就可以绑定生命周期
    MvpController getMvpController();
}
