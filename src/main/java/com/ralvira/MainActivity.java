/*
 * Hosts the app's Compose content and connects the activity to dependency injection.
 * componentManager() lazily creates one ActivityComponentManager per activity, and
 * generatedComponent(), the view model factory and the saved-state holder setup all go through it.
 * onCreate first runs initSavedStateHandleHolder, which is what calls super.onCreate, then styles
 * the system bars edge to edge, then puts ComposableSingletons.appContent into a ComposeView.
 * onDestroy clears the extras the holder received, so a later instance of the activity can set its
 * own.
 */
package com.ralvira;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Objects;

import androidx.activity.ComponentActivity;
import androidx.activity.SystemBarStyle;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;
import dagger.hilt.EntryPoints;
import dagger.hilt.internal.GeneratedComponentManager;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import unnamed.ActivityComponentImpl;
import unnamed.ActivityComponentManager;
import unnamed.ActivityComponentViewModel;
import unnamed.ActivityRetainedComponentManager;
import unnamed.Checks;
import unnamed.ComposableContent;
import unnamed.ComposableSingletons;
import unnamed.ContextAvailableListener;
import unnamed.CreationExtrasUtil;
import unnamed.DarkModeDetector;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeImpl;
import unnamed.EdgeToEdgeScrims;
import unnamed.HiltViewModelFactory;
import unnamed.RetainedComponentFactory;
import unnamed.SavedStateHandleHolder;
import unnamed.ViewGroupParams;
import unnamed.ViewModelComponentBuilder;
import unnamed.ViewModelFactoryEntryPoint;
import unnamed.ViewModelKeys;

public final class MainActivity extends ComponentActivity implements GeneratedComponentManager<Object> {
    /**
     * Created on the first call to componentManager(); volatile so a thread that sees it non-null
     * outside the lock also sees the fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Held only while componentManager is being created; reads after that take no lock.
     */
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    /**
     * The listener fires at once if the activity already has a context, and is also added to the
     * listener set either way.
     */
    public MainActivity() {
        ContextAvailableListener listener = new ContextAvailableListener(this);
        addOnContextAvailableListener(listener);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The framework's default factory becomes the fallback delegate; requireNonNull throws
        // NullPointerException if super returns null.
        ViewModelProvider.Factory delegate = super.getDefaultViewModelProviderFactory();
        // The activity component is reached through the ViewModelFactoryEntryPoint and then cast
        // to ActivityComponentImpl for its keys and its parent components.
        ActivityComponentImpl component = (ActivityComponentImpl) (ViewModelFactoryEntryPoint) EntryPoints.get(this, ViewModelFactoryEntryPoint.class);
        ViewModelKeys keys = component.getViewModelKeys();
        // View model components are built from the singleton and activity-retained components of
        // this activity component.
        ViewModelComponentBuilder builder = new ViewModelComponentBuilder(9, component.singletonComponent, component.activityRetainedComponent);
        return new HiltViewModelFactory(keys, Objects.requireNonNull(delegate), builder);
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked lazy creation
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                // Second check inside the lock: if two threads both pass the first check, only one
                // manager is created.
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    // Calls super.onCreate, then binds the retained SavedStateHandleHolder and its extras
    public final void initSavedStateHandleHolder(Bundle bundle) {
        super.onCreate(bundle);
        ActivityComponentManager manager = componentManager();
        ActivityRetainedComponentManager retainedManager = manager.activityRetainedComponentManager;
        // The store owner and context come from the retained component manager; a
        // ComponentActivity's ViewModelStore survives configuration changes, so the same
        // ActivityComponentViewModel and holder come back after, for example, a rotation.
        ComponentActivity owner = retainedManager.viewModelStoreOwner;
        MainActivity context = retainedManager.context;
        RetainedComponentFactory factory = new RetainedComponentFactory(0, context);
        ViewModelStore store = owner.getViewModelStore();
        CreationExtras extras = CreationExtrasUtil.defaultCreationExtras(owner);
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(ActivityComponentViewModel.class);
        String qualifiedName = viewModelClass.getQualifiedName();
        // KClass.qualifiedName is null for local and anonymous classes, which leads to the
        // illegalArgument call at the end.
        if (qualifiedName != null) {
            // The key is built the same way ViewModelProvider.get(Class) builds its default key,
            // so a lookup through either path reaches the same instance.
            SavedStateHandleHolder holder = ((ActivityComponentViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), viewModelClass)).savedStateHandleHolder;
            manager.savedStateHandleHolder = holder;
            // Extras are stored only while the holder has none; a recreated activity finds them
            // null again only because onDestroy cleared them.
            if (holder.extras == null) {
                CreationExtras activityExtras = manager.activity.getDefaultViewModelCreationExtras();
                // When extrasSupported is false, the extras are not stored and the illegalState
                // call is reached instead.
                if (holder.extrasSupported) {
                    // The cast relies on ComponentActivity's default
                    // getDefaultViewModelCreationExtras returning a MutableCreationExtras.
                    holder.extras = (MutableCreationExtras) activityExtras;
                    return;
                }
                Checks.illegalState("setExtras should only be called for an Activity that extends ComponentActivity");
            }
            return;
        }
        Checks.illegalArgument("Local and anonymous classes can not be ViewModels");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Must stay first, since this is the call that performs super.onCreate.
        initSavedStateHandleHolder(bundle);
        int lightScrim = EdgeToEdgeScrims.lightScrim;
        DarkModeDetector detectDarkMode = DarkModeDetector.INSTANCE;
        // The status bar gets scrim 0 for both light and dark themes, so it stays transparent; the
        // navigation bar gets the light and dark scrim colors instead.
        SystemBarStyle statusBarStyle = SystemBarStyle.auto(0, 0, detectDarkMode);
        int navigationLightScrim = EdgeToEdgeScrims.lightScrim;
        int navigationDarkScrim = EdgeToEdgeScrims.darkScrim;
        SystemBarStyle navigationBarStyle = SystemBarStyle.auto(navigationLightScrim, navigationDarkScrim, detectDarkMode);
        View decorView = getWindow().getDecorView();
        Resources resources = decorView.getResources();
        // Dark mode is read from the decor view's resources separately for each bar and passed to
        // setUp together with the two styles.
        boolean statusBarIsDark = (Boolean) detectDarkMode.invoke(resources);
        Resources navigationResources = decorView.getResources();
        boolean navigationBarIsDark = (Boolean) detectDarkMode.invoke(navigationResources);
        // Edge-to-edge implementation chosen by API level
        int sdk = Build.VERSION.SDK_INT;
        EdgeToEdgeImpl edgeToEdge;
        // Checked newest first: SDK 29 fails the first test and gets EdgeToEdgeApi29, while SDK 27
        // falls through to the base EdgeToEdgeImpl.
        if (sdk >= 30) {
            edgeToEdge = new EdgeToEdgeApi30();
        } else if (sdk >= 29) {
            edgeToEdge = new EdgeToEdgeApi29();
        } else if (sdk >= 28) {
            edgeToEdge = new EdgeToEdgeApi28();
        } else {
            edgeToEdge = new EdgeToEdgeImpl();
        }
        Window window = getWindow();
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarIsDark, navigationBarIsDark);
        Window cutoutWindow = getWindow();
        edgeToEdge.adjustLayoutInDisplayCutoutMode(cutoutWindow);
        ComposableContent content = ComposableSingletons.appContent;
        ViewGroup.LayoutParams layoutParams = ViewGroupParams.defaultLayoutParams;
        // Only the first child of android.R.id.content is looked at; after an earlier setContent
        // it is a ComposeView and gets reused.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingView;
        if (childAt instanceof ComposeView) {
            existingView = (ComposeView) childAt;
        } else {
            existingView = null;
        }
        // Reuse an already attached compose view if there is one
        if (existingView != null) {
            // This path returns early, so it neither sets the view-tree owner tags nor calls
            // setContentView.
            existingView.setParentCompositionContext(null);
            existingView.setContent(content);
            return;
        }
        ComposeView composeView = new ComposeView(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(content);
        View rootView = getWindow().getDecorView();
        // Each owner tag is set only when none is found on the decor view, so an owner already
        // placed there is kept; the ComposeView finds its lifecycle, view model store and
        // saved-state registry through these.
        if (ViewTreeLifecycleOwner.get(rootView) == null) {
            rootView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewTreeViewModelStoreOwner.get(rootView) == null) {
            rootView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(rootView) == null) {
            rootView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(composeView, ViewGroupParams.defaultLayoutParams);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing extras here lets the next activity instance that shares the retained holder
        // store its own extras in initSavedStateHandleHolder; holder stays null if that method
        // never assigned it.
        SavedStateHandleHolder holder = componentManager().savedStateHandleHolder;
        if (holder != null) {
            holder.extras = null;
        }
    }
}
