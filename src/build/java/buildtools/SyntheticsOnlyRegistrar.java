package buildtools;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Since Kotlin 1.8 AndroidComponentRegistrar.registerProjectComponents() first calls
 * reportRemovedError() ("kotlin-android-extensions ... is no longer supported"), which fails the build.
 * The view-synthetics implementation is still in the jar: register only that part.
 * Build-time helper, compiled by maven-antrun-plugin into target/kae/ (never part of the app).
 */
public class SyntheticsOnlyRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, false, project);
    }
}
