// Shared by the service site's pages: the app gives them the bridge AppMallJavaScript.
var app;

// Runs f with the bridge once the app has put it in the page.
function ready(f) {
    var b = window.AppMallJavaScript;
    if (b && typeof b.initPage == 'function') {
        app = b;
        f(b);
    } else {
        setTimeout(function () { ready(f); }, 50);
    }
}

function $(id) {
    return document.getElementById(id);
}

function loggedIn() {
    return app.isLogin() == 1;
}
