/*
 * Compose screens for the signed-out entry flow. The splash screen waits for SplashViewModel to
 * pick a route, then makes that route the whole back stack. Onboarding, login, register and
 * forgot-password push screens onto the stack. Each form screen keeps its field text in saveable
 * state and passes an AuthRepository call to AuthViewModel.submit. On success it either clears the
 * stack for home or login, or pushes the next form.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel

/** The screen's ViewModel from the activity's factory (HiltViewModelFactory), kept by the destination. */
@Composable
inline fun <reified T : ViewModel> appViewModel(): T =
    viewModel(factory = (LocalContext.current as ComponentActivity).defaultViewModelProviderFactory)

/** Navigates to the route as the only destination on the back stack (the graph's id is 0, which NavigateOptions reads as no pop). */
fun AppNavigator.replaceAll(route: String) = controller.navigate(route) {
    // With everything popped, pressing back from home leaves the app instead of returning to the
    // splash or login screen.
    popUpTo(controller.graph.id) { inclusive = true }
}

@Composable
fun SplashScreen(navigator: AppNavigator) {
    // The route is null while the session check runs, and collectAsState recomposes once it is
    // set.
    val route by appViewModel<SplashViewModel>().route.collectAsState()
    // Keying on route means the navigation runs once for each new value and not on every
    // recomposition; a null route does nothing.
    LaunchedEffect(route) { route?.let { navigator.replaceAll(it) } }
    Centered {
        Text("Ralvira", style = MaterialTheme.typography.headlineLarge)
        Text("Checking your session…")
    }
}

@Composable
fun OnboardingScreen(navigator: AppNavigator) = Centered {
    Text("Welcome to Ralvira", style = MaterialTheme.typography.headlineMedium)
    Text("Walk or ride, and earn reward points for every checked activity.")
    Button({ AppNavigator.navigateTo(navigator, "login") }) { Text("Get started") }
}

@Composable
fun LoginScreen(navigator: AppNavigator) {
    val vm = appViewModel<AuthViewModel>()
    // rememberSaveable keeps the typed text across configuration changes.
    var identifier by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Form("Welcome back", vm) {
        Field("Username or email", identifier) { identifier = it }
        Field("Password", password, secret = true) { password = it }
        // The lambda runs with AuthRepository as its receiver, so login is the repository's call.
        // Extra taps while busy are ignored both here, through enabled, and inside submit.
        Button({ vm.submit({ login(identifier, password) }) { navigator.replaceAll("home") } }, enabled = !vm.busy) { Text("Log in") }
        TextButton({ AppNavigator.navigateTo(navigator, "register") }) { Text("Create an account") }
        TextButton({ AppNavigator.navigateTo(navigator, "forgot_password") }) { Text("Forgot password?") }
    }
}

@Composable
fun RegisterScreen(navigator: AppNavigator) {
    val vm = appViewModel<AuthViewModel>()
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirmation by rememberSaveable { mutableStateOf("") }
    Form("Create an account", vm) {
        Field("Username", username) { username = it }
        Field("Email", email) { email = it }
        Field("Password", password, secret = true) { password = it }
        Field("Confirm password", confirmation, secret = true) { confirmation = it }
        Button({ vm.submit({ register(username, email, password, confirmation) }) { navigator.replaceAll("home") } }, enabled = !vm.busy) {
            Text("Register")
        }
    }
}

@Composable
fun ForgotPasswordScreen(navigator: AppNavigator) {
    val vm = appViewModel<AuthViewModel>()
    var identifier by rememberSaveable { mutableStateOf("") }
    Form("Forgot password", vm) {
        Text("We send a one-time code to reset your password.")
        Field("Username or email", identifier) { identifier = it }
        // After the code is sent, reset_password is pushed on top of this screen instead of
        // replacing the stack, so back returns here.
        Button({ vm.submit({ sendRequest(identifier) }) { AppNavigator.navigateTo(navigator, "reset_password") } }, enabled = !vm.busy) {
            Text("Send code")
        }
    }
}

@Composable
fun ResetPasswordScreen(navigator: AppNavigator) {
    val vm = appViewModel<AuthViewModel>()
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirmation by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    Form("Choose a new password", vm) {
        Field("Username", username) { username = it }
        Field("New password", password, secret = true) { password = it }
        Field("Repeat new password", confirmation, secret = true) { confirmation = it }
        Field("Code", code) { code = it }
        // A successful reset clears the stack and lands on login, where the new password is used.
        Button({ vm.submit({ resetPassword(username, password, confirmation, code) }) { navigator.replaceAll("login") } }, enabled = !vm.busy) {
            Text("Reset password")
        }
    }
}

/**
 * The children are spaced 16dp apart and centred as a group, both vertically and horizontally.
 */
@Composable
private fun Centered(content: @Composable ColumnScope.() -> Unit) = Column(
    Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    Alignment.CenterHorizontally, content,
)

/** A titled form; the last error of the ViewModel shows below the fields. */
@Composable
private fun Form(title: String, vm: AuthViewModel, content: @Composable ColumnScope.() -> Unit) =
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(12.dp)) {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        content()
        // submit clears the error before each call, so only the latest failure shows; a null error
        // adds nothing.
        vm.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }

/**
 * The caller owns the text: onChange writes the new value back into its state. A secret field
 * masks each character.
 */
@Composable
private fun Field(label: String, value: String, secret: Boolean = false, onChange: (String) -> Unit) = OutlinedTextField(
    value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
    visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
)
