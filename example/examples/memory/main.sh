#!/bin/sh
# Prints the board's free memory.
PROJECT="memory"
echo "$PROJECT: $(awk '/MemAvailable/ {print $2 " kB available"}' /proc/meminfo)"
