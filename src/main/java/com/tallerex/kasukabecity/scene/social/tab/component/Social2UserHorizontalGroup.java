/*
 * Lays out user components in a horizontal row, builds them from sorted user data and owns their
 * disposal. addUsers queues its work as actions on the group, so components appear during later
 * act calls, one per frame, rather than inside the call. removeUser and dispose keep
 * social2UserComponents and autoDisposables in step so that a removed component is not disposed
 * again. refreshComponents renumbers the remaining components after a change.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

import java.util.Comparator;

public class Social2UserHorizontalGroup extends HorizontalGroup implements Disposable {
    final RootStage rootStage;
    Social2UserComponentFactory userComponentFactory;
    Comparator<Social2User> comparator;
    final Array<Disposable> autoDisposables = new Array<>();
    final Array<Social2UserComponent> social2UserComponents = new Array<>();

    public Social2UserHorizontalGroup(RootStage rootStage, Social2UserComponentFactory userComponentFactory, Comparator<Social2User> comparator) {
        this.rootStage = rootStage;
        this.userComponentFactory = userComponentFactory;
        this.comparator = comparator;
        setTouchable(Touchable.enabled);
        // Negative spacing makes neighbouring components overlap by 10 pixels. The starting height
        // of 170 is what Social2UserListComponent reads to size its scroll pane.
        space(-10f);
        padLeft(10f);
        setSize(0, 170);
    }

    public Array<Social2UserComponent> getSocialUserComponents() {
        return social2UserComponents;
    }

    public Array<Social2User> getShowingUsers() {
        Array<Social2User> users = new Array<Social2User>();
        for (Social2UserComponent social2UserComponent : social2UserComponents) {
            users.add(social2UserComponent.getShowingUser());
        }
        return users;
    }

    public void addUsers(final Array<Social2User> social2Users) {
        // Wrapped in a run action so that sorting and creation happen on the group's next act, not
        // during this call.
        addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Sorts the caller's array in place with the comparator given at construction.
                social2Users.sort(comparator);

                Array<Action> actions = new Array<Action>(true, social2Users.size, Action.class);
                for (int i = 0; i < social2Users.size; i++) {
                    final int index = i;
                    actions.add(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            Social2User social2User = social2Users.get(index);
                            Social2UserComponent component = userComponentFactory.create(social2User, index);
                            autoDisposables.add(component);
                            social2UserComponents.add(component);
                            // Blocks until every queued asset has loaded before the new component
                            // is added.
                            rootStage.assetManager.finishLoading();
                            addActor(component);
                            // Resizes the group to fit its children after each addition, so its
                            // width grows as components arrive.
                            pack();
                        }
                    }));

                }

                // A sequence moves past one finished action per act call, so one component is
                // created per frame in sorted order. The index each action captures selects both
                // the user and the value passed to the factory.
                addAction(Actions.sequence(actions.toArray()));
            }
        }));
    }

    public void removeUser(String userId) {
        for (Social2UserComponent component : social2UserComponents) {
            // Matches components by user code. Each match is detached from the group and from both
            // lists before it is disposed.
            if (component.getShowingUser().code.equals(userId)) {
                removeActor(component);
                social2UserComponents.removeValue(component, false);
                autoDisposables.removeValue(component, false);
                component.dispose();
            }
        }
    }

    void refreshComponents() {
        int num = 0;
        for (Social2UserComponent social2UserComponent : social2UserComponents) {
            // Sets each image index to the component's current position. For example, after the
            // second of three components is removed, the two that remain get 0 and 1.
            social2UserComponent.charaImageIndex = num;
            social2UserComponent.refresh();
            num += 1;
        }
    }

    @Override
    public void dispose() {
        // Disposes only the components still listed, so any already removed by removeUser are
        // skipped.
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }
}
