var cp = _g();
if (cp && cp.parameterCommit) {
    cp.parameterCommit();
}
