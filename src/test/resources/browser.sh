#!/bin/sh
# Stand-in browser for the tests: xdg-open runs it through $BROWSER (set by the pom); it notes what it was asked to open.
echo "$1" >> "$BROWSER_LOG"
